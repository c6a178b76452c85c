package me.welretor.api.model.activityfeed;

/**
 * One post of the activity feed.
 */
public class ActivityFeedItem {

    /**
     * checkin answers with one of these for the post just made.
     */
    private String id;
    private String notes;

    public String getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }
}
