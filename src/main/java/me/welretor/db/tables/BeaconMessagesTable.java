package me.welretor.db.tables;

import android.net.Uri;

/**
 * Content-provider table for the messages attached to beacons.
 */
public class BeaconMessagesTable extends BaseDatabaseTable {
    public static final String PATH_BEACON_MESSAGE = "beacon_message";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BEACON_MESSAGE).build();

    public static Uri buildMesssageForMajorAndMinorIdsUri(int major, int minor) {
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(major)).appendPath(String.valueOf(minor)).build();
    }
}
