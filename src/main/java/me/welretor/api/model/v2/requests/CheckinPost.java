/*
 * Collects the fields of a new update post through setters only: its text, the item it targets,
 * which social networks to share it to, whether to notify, tag strings, how many photos will
 * follow and an optional position.
 */
package me.welretor.api.model.v2.requests;

import java.util.List;

import me.welretor.api.model.v2.Item;

/**
 * Body of the post-an-update (checkin) request.
 */
public class CheckinPost {

    private String notes;
    private Item target;
    private boolean postToFacebook;
    private boolean postToTwitter;
    private boolean postToLinkedIn;
    private boolean notify;
    private List<String> metadataTags;
    /**
     * Stays 0 unless set.
     */
    private int expectedImageCount;
    /**
     * Boxed, so an unset coordinate stays null while the setters take primitive doubles and
     * autobox them.
     */
    private Double latitude;
    private Double longitude;

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTarget(Item target) {
        this.target = target;
    }

    public void setPostToFacebook(boolean postToFacebook) {
        this.postToFacebook = postToFacebook;
    }

    public void setPostToTwitter(boolean postToTwitter) {
        this.postToTwitter = postToTwitter;
    }

    public void setPostToLinkedIn(boolean postToLinkedIn) {
        this.postToLinkedIn = postToLinkedIn;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show in this post.
     */
    public void setMetadataTags(List<String> metadataTags) {
        this.metadataTags = metadataTags;
    }

    public void setExpectedImageCount(int expectedImageCount) {
        this.expectedImageCount = expectedImageCount;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
