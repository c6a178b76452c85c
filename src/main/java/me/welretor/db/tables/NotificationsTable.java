/*
 * Holds the notification table's name, its provider URI, its column names and the SQL that creates
 * and drops it. Code that builds queries or content values from these constants follows any rename
 * made here, while a column name typed out elsewhere would not. Rows are identified by the
 * server's notification id rather than by _id.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content-provider table for the user's notifications in the current event (the columns
 * UtilCursor.INotificationQuery reads). NotificationsManager replaces its rows with the server's.
 */
public class NotificationsTable extends BaseDatabaseTable {
    /**
     * The same string is the SQL table name and the URI path segment, so changing it renames both.
     */
    public static final String PATH_NOTIFICATION = "notification";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION).build();

    public interface NotificationColumns {
        /**
         * The server's id; being NOT NULL and UNIQUE ON CONFLICT REPLACE, inserting a row whose id
         * already exists deletes the old row and inserts the new one under a fresh _id.
         */
        String ID = "notification_id";
        String TYPE = "notification_type";
        String MESSAGE = "notification_message";
        String TARGET_ID = "notification_target_id";
        String TARGET_TYPE = "notification_target_type";
        String SOURCE_USER_ID = "notification_source_user_id";
        String SOURCE_FIRST_NAME = "notification_source_first_name";
        String SOURCE_LAST_NAME = "notification_source_last_name";
        String SOURCE_IMAGE_URL = "notification_source_image_url";
        String POST_IMAGE_URL = "notification_post_image_url";
        /**
         * Flags are stored as 0 or 1 and default to 0 when an insert leaves them out.
         */
        String IS_READ = "notification_is_read";
        String IS_HIDDEN = "notification_is_hidden";
        String CREATED = "notification_created";
        String UPDATED = "notification_updated";
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS fails if the table is already there, so recreating
     * it needs dropTable first.
     */
    public static void createTable(SQLiteDatabase db) {
        // Dates are kept as milliseconds so that "notification_updated DESC" sorts newest first.
        db.execSQL("CREATE TABLE " + PATH_NOTIFICATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NotificationColumns.ID + " TEXT NOT NULL," + NotificationColumns.TYPE + " TEXT,"
                + NotificationColumns.MESSAGE + " TEXT," + NotificationColumns.TARGET_ID + " TEXT,"
                + NotificationColumns.TARGET_TYPE + " TEXT," + NotificationColumns.SOURCE_USER_ID + " TEXT,"
                + NotificationColumns.SOURCE_FIRST_NAME + " TEXT," + NotificationColumns.SOURCE_LAST_NAME + " TEXT,"
                + NotificationColumns.SOURCE_IMAGE_URL + " TEXT," + NotificationColumns.POST_IMAGE_URL + " TEXT,"
                + NotificationColumns.IS_READ + " INTEGER DEFAULT 0," + NotificationColumns.IS_HIDDEN + " INTEGER DEFAULT 0,"
                + NotificationColumns.CREATED + " INTEGER," + NotificationColumns.UPDATED + " INTEGER,"
                + " UNIQUE (" + NotificationColumns.ID + ") ON CONFLICT REPLACE)");
    }

    /**
     * IF EXISTS makes this a no-op when the table is absent, so it can run before createTable on
     * any upgrade.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PATH_NOTIFICATION);
    }
}
