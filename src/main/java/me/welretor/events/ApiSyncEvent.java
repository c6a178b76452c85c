package me.welretor.events;

/**
 * Sticky EventBus event with the current state of the offline sync.
 */
public class ApiSyncEvent {

    public ApiSyncStatus getApiSyncStatus() {
        return null;
    }
}
