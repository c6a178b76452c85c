package me.welretor.api.model;

/**
 * A "tag" button of the post-an-update screen (from the event configuration).
 */
public class UpdateObjects {

    public String getDescription() {
        return null;
    }

    public String getTopicId() {
        return null;
    }

    public String getController() {
        return null;
    }

    public String getIcon() {
        return null;
    }
}
