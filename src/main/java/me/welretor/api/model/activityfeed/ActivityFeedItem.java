package me.welretor.api.model.activityfeed;

/**
 * One post of the activity feed.
 */
public class ActivityFeedItem {

    public String getId() {
        return null;
    }
}
