package me.welretor.api.model;

/**
 * Whether the user sends and receives follower notifications. Compile-only for now.
 */
public class NotificationSettings {

    public boolean isSend() {
        return false;
    }

    public boolean isReceive() {
        return false;
    }
}
