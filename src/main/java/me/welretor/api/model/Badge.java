package me.welretor.api.model;

import java.io.Serializable;

/**
 * An achievement badge of the event. isAcquired is set by the card that lists it: true for the
 * user's unlocked badges, false for the locked ones.
 */
public class Badge implements Serializable {
    /**
     * Public and mutable because the listing card sets it after the badge is read; it only
     * reflects what that card decided.
     */
    public boolean isAcquired;

    private String id;
    private String name;
    private String description;
    private String imageUrl;
    private String disabledImageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDisabledImageUrl() {
        return disabledImageUrl;
    }
}
