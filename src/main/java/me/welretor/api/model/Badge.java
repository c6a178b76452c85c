package me.welretor.api.model;

import java.io.Serializable;

/**
 * An achievement badge. Compile-only for now.
 */
public class Badge implements Serializable {
    public boolean isAcquired;

    public String getId() {
        return null;
    }

    public String getName() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getDisabledImageUrl() {
        return null;
    }
}
