package me.welretor.api.model.v2.requests;

import java.io.Serializable;

/**
 * What a checkpoint metric marks.
 */
public class CheckPointData implements Serializable {

    /**
     * This field is write-only here: it is set through setType and has no getter.
     */
    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
