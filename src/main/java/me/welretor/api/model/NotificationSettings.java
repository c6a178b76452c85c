package me.welretor.api.model;

/**
 * Whether the user sends and receives follower notifications.
 */
public class NotificationSettings {

    /**
     * Both are false when the answer leaves them out.
     */
    private boolean send;
    private boolean receive;

    public boolean isSend() {
        return send;
    }

    public boolean isReceive() {
        return receive;
    }
}
