package me.welretor.events;

/**
 * Sticky EventBus event with the current state of the offline sync.
 */
public class ApiSyncEvent {

    /**
     * Final, so a change of state takes a new event.
     */
    private final ApiSyncStatus mApiSyncStatus;

    public ApiSyncEvent(ApiSyncStatus apiSyncStatus) {
        mApiSyncStatus = apiSyncStatus;
    }

    public ApiSyncStatus getApiSyncStatus() {
        return mApiSyncStatus;
    }
}
