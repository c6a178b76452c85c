package me.welretor.db.tables;

import android.net.Uri;

/**
 * Content-provider table for the user's notifications.
 */
public class NotificationsTable extends BaseDatabaseTable {
    public static final String PATH_NOTIFICATION = "notification";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION).build();
}
