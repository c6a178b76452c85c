package me.welretor.api.model.v2.requests;

import java.util.List;

import me.welretor.api.model.v2.Item;

/**
 * Body of the post-an-update (checkin) request.
 */
public class CheckinPost {

    public void setNotes(String notes) {
    }

    public void setTarget(Item target) {
    }

    public void setPostToFacebook(boolean postToFacebook) {
    }

    public void setPostToTwitter(boolean postToTwitter) {
    }

    public void setPostToLinkedIn(boolean postToLinkedIn) {
    }

    public void setNotify(boolean notify) {
    }

    public void setMetadataTags(List<String> metadataTags) {
    }

    public void setExpectedImageCount(int expectedImageCount) {
    }

    public void setLatitude(double latitude) {
    }

    public void setLongitude(double longitude) {
    }
}
