/*
 * The three states an ApiSyncEvent can report for the offline sync.
 */
package me.welretor.events;

public enum ApiSyncStatus {
    NO_NETWORK, NOTHING_TO_SYNC, SYNCING
}
