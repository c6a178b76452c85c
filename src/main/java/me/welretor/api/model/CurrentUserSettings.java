/*
 * Two flags fetched by getCurrentUserSettings, changed through the setters and sent back whole by
 * updateCurrentUserSettings. Both default to false when the JSON omits them.
 */
package me.welretor.api.model;

/**
 * The user's settings in the current event.
 */
public class CurrentUserSettings {

    private boolean receiveFromFollowers;
    private boolean sendToFollowers;

    public boolean isReceiveFromFollowers() {
        return receiveFromFollowers;
    }

    public void setReceiveFromFollowers(boolean receiveFromFollowers) {
        this.receiveFromFollowers = receiveFromFollowers;
    }

    public boolean isSendToFollowers() {
        return sendToFollowers;
    }

    public void setSendToFollowers(boolean sendToFollowers) {
        this.sendToFollowers = sendToFollowers;
    }
}
