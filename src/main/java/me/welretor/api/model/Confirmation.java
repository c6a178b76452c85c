package me.welretor.api.model;

import java.io.Serializable;

/**
 * Confirmation cards the server returns after a post.
 */
public class Confirmation implements Serializable {

    /**
     * Both come from the envelope's "confirmation" field and stay null when absent.
     */
    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
