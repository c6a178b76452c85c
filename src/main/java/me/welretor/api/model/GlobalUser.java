package me.welretor.api.model;

/**
 * The signed-in person across events: the account behind every event's user.
 */
public class GlobalUser {

    /**
     * Sent as the "gid" query parameter on every call while this user is stored.
     */
    private String id;
    private String userName;
    private boolean guest;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isGuest() {
        return guest;
    }
}
