/*
 * Serializable payload naming a user action's type and the id of its target; both start null and
 * are set separately.
 */
package me.welretor.api.model.v2.requests;

import java.io.Serializable;

/**
 * What a user action metric is about.
 */
public class UserActionData implements Serializable {

    private String type;
    private String targetId;

    public void setType(String type) {
        this.type = type;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
