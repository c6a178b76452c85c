package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content-provider table for the messages attached to beacons. The event's data dump fills it
 * under the table name {@link #PATH_BEACON_MESSAGE}.
 */
public class BeaconMessagesTable extends BaseDatabaseTable {
    public static final String PATH_BEACON_MESSAGE = "beacon_message";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BEACON_MESSAGE).build();

    public interface BeaconMessageColumns {
        String MESSAGE_ID = "beacon_message_id";
        String MAJOR_ID = "beacon_major_id";
        String MINOR_ID = "beacon_minor_id";
        String TITLE = "beacon_message_title";
        String TEXT = "beacon_message_text";
        /** The global id of the item the message opens. */
        String ITEM_ID = "beacon_message_item_id";
        /** Seconds before the message may be shown again for its beacon. */
        String REPEAT_INTERVAL = "beacon_message_repeat_interval";
    }

    /**
     * The messages of the beacon with these ids: beacon_message/{major}/{minor}.
     */
    public static Uri buildMesssageForMajorAndMinorIdsUri(int major, int minor) {
        // Major and minor become two more path segments: major 3 and minor 7 give
        // beacon_message/3/7.
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(major)).appendPath(String.valueOf(minor)).build();
    }

    public static void createTable(SQLiteDatabase db) {
        // A row whose message id is already stored replaces the old row, so loading the dump again
        // does not duplicate messages. The repeat interval is 0 when not given.
        db.execSQL("CREATE TABLE " + PATH_BEACON_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BeaconMessageColumns.MESSAGE_ID + " TEXT NOT NULL, "
                + BeaconMessageColumns.MAJOR_ID + " INTEGER NOT NULL, "
                + BeaconMessageColumns.MINOR_ID + " INTEGER NOT NULL, "
                + BeaconMessageColumns.TITLE + " TEXT, "
                + BeaconMessageColumns.TEXT + " TEXT, "
                + BeaconMessageColumns.ITEM_ID + " TEXT, "
                + BeaconMessageColumns.REPEAT_INTERVAL + " INTEGER DEFAULT 0, "
                + "UNIQUE (" + BeaconMessageColumns.MESSAGE_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + PATH_BEACON_MESSAGE);
    }
}
