package me.welretor.api.model;

/**
 * A "tag" button of the post-an-update screen (from the event configuration).
 */
public class UpdateObjects {

    private String description;
    /**
     * Each field comes from the configuration's updateObjects list and is null when absent.
     */
    private String topicId;
    private String controller;
    private String icon;

    public String getDescription() {
        return description;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getController() {
        return controller;
    }

    public String getIcon() {
        return icon;
    }
}
