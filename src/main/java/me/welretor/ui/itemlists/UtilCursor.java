/*
 * Holds the column projections passed to content-provider queries, each paired with constants that
 * give a column's position in that projection, so rows can be read with getXxx(INDEX) instead of
 * by name. Every constant must match its column's place in the array. The two helpers look their
 * columns up by name instead, testing a row for a full time span and for a summary.
 */
package me.welretor.ui.itemlists;

import android.database.Cursor;

/**
 * Projections of the content-provider queries, with the index of each column in them.
 */
public class UtilCursor {

    /** True when the row has both a start and an end date (0 is stored for none). */
    public static boolean hasTimigs(Cursor cursor) {
        // getColumnIndex returns -1 when the cursor lacks the column, so a projection without
        // either date gives false instead of throwing.
        int start = cursor.getColumnIndex("start_date");
        int end = cursor.getColumnIndex("end_date");
        // Example: start 1000 with end 0 gives false. The order of the && checks means getLong
        // runs only after both indexes are found.
        return start >= 0 && end >= 0 && cursor.getLong(start) != 0 && cursor.getLong(end) != 0;
    }

    /** True when the row has a non-blank summary. */
    public static boolean hasSummary(Cursor cursor) {
        int summary = cursor.getColumnIndex("summary");
        // A null summary, or one of only whitespace such as "  ", gives false; a missing column
        // yields index -1 and also false.
        return summary >= 0 && cursor.getString(summary) != null && cursor.getString(summary).trim().length() > 0;
    }

    /**
     * Columns of the items table (ItemTable.ItemColumns).
     */
    public interface IItemsQuery {
        /**
         * The index constants count positions in this array: name is the fifth entry, so NAME is
         * 4. Adding or moving a column means renumbering every constant after it.
         */
        String[] PROJECTION = {"_id", "id", "description", "image_url", "name", "list_id", "user_fav",
                "average_rating", "city", "state", "latitude", "longitude", "distance", "location",
                "current_user_rating", "display_order", "can_message", "can_request_information",
                "has_requested_information", "start_date", "end_date", "list_name", "session_track_ids",
                "booth_identifier", "summary", "item_first_name", "item_last_name", "item_facebook",
                "item_twitter", "item_linkedIn", "item_website", "item_title", "item_connected_user_id",
                "item_company", "filter_ids", "survey_ids", "complete"};
        int _ID = 0;
        int ID = 1;
        int DESCRIPTION = 2;
        int IMAGE_URL = 3;
        int NAME = 4;
        int LIST_ID = 5;
        int USER_FAV = 6;
        int AVERAGE_RATING = 7;
        int CITY = 8;
        int STATE = 9;
        int LATITUDE = 10;
        int LONGITUDE = 11;
        int DISTANCE = 12;
        int LOCATION = 13;
        int CURRENT_USER_RATING = 14;
        int DISPLAY_ORDER = 15;
        int CAN_MESSAGE = 16;
        int CAN_REQUEST_INFORMATION = 17;
        int HAS_REQUESTED_INFORMATION = 18;
        /**
         * MyAgendaCalendarSync writes these two columns as event start and end, and skips rows
         * whose start is 0.
         */
        int START_DATE = 19;
        int END_DATE = 20;
        int LIST_NAME = 21;
        int SESSION_TRACK_IDS = 22;
        int BOOTH_IDENTIFIER = 23;
        int SUMMARY = 24;
        int FIRST_NAME = 25;
        int LAST_NAME = 26;
        int FACEBOOK = 27;
        int TWITTER = 28;
        int LINKEDIN = 29;
        int WEBSITE = 30;
        int TITLE = 31;
        int CONNECTED_USER_ID = 32;
        int COMPANY = 33;
        int FILTER_IDS = 34;
        int SURVEY_IDS = 35;
        int COMPLETE = 36;
    }

    /**
     * The item columns plus "colors", the comma-separated colors of the item's filters (tracks):
     * the agenda queries join filter_reference and filter and group by items.id.
     */
    public interface IAgendaQuery extends IItemsQuery {
        /**
         * Repeats the items projection unchanged and appends one aggregate, so every inherited
         * IItemsQuery index still points at the same column here.
         */
        String[] PROJECTION = {"_id", "id", "description", "image_url", "name", "list_id", "user_fav",
                "average_rating", "city", "state", "latitude", "longitude", "distance", "location",
                "current_user_rating", "display_order", "can_message", "can_request_information",
                "has_requested_information", "start_date", "end_date", "list_name", "session_track_ids",
                "booth_identifier", "summary", "item_first_name", "item_last_name", "item_facebook",
                "item_twitter", "item_linkedIn", "item_website", "item_title", "item_connected_user_id",
                "item_company", "filter_ids", "survey_ids", "complete", "group_concat(filter.color) AS colors"};
        /**
         * The aggregate is the 38th entry, one past COMPLETE at 36; its alias "colors" is the name
         * a lookup by column name would use.
         */
        int COLORS = 37;
    }

    /**
     * Columns of the leads table.
     */
    public interface ILeadsQuery {
        /**
         * LeadListFragment's loader uses this projection; the constants follow the array order
         * from 0 through 18.
         */
        String[] PROJECTION = {"_id", "lead_id", "lead_temp_id", "lead_scanned_data", "lead_scan_type",
                "lead_source", "lead_notes", "lead_synced", "lead_try_next_stamp", "lead_scanned_at",
                "lead_capturer_id", "lead_user_id", "lead_user_identifier", "lead_user_first_name",
                "lead_user_last_name", "lead_user_email", "lead_user_title", "lead_user_company",
                "lead_user_image_url"};
        int _ID = 0;
        int LEAD_ID = 1;
        int TEMP_ID = 2;
        int SCANNED_DATA = 3;
        int SCAN_TYPE = 4;
        int SOURCE = 5;
        int NOTES = 6;
        int SYNCED = 7;
        int TRY_NEXT_STAMP = 8;
        int SCANNED_AT = 9;
        int CAPTURER_ID = 10;
        int USER_ID = 11;
        int USER_IDENTIFIER = 12;
        int USER_FIRST_NAME = 13;
        int USER_LAST_NAME = 14;
        int USER_EMAIL = 15;
        int USER_TITLE = 16;
        int USER_COMPANY = 17;
        int USER_IMAGE_URL = 18;
    }

    /**
     * Columns of the notifications table.
     */
    public interface INotificationQuery {
        /**
         * The constants follow this order; CREATED and UPDATED, the last two entries, are 13 and
         * 14.
         */
        String[] PROJECTION = {"_id", "notification_id", "notification_type", "notification_message",
                "notification_target_id", "notification_target_type", "notification_source_user_id",
                "notification_source_first_name", "notification_source_last_name",
                "notification_source_image_url", "notification_post_image_url", "notification_is_read",
                "notification_is_hidden", "notification_created", "notification_updated"};
        int _ID = 0;
        int NOTIFICATION_ID = 1;
        int TYPE = 2;
        int MESSAGE = 3;
        int TARGET_ID = 4;
        int TARGET_TYPE = 5;
        int SOURCE_USER_ID = 6;
        int SOURCE_FIRST_NAME = 7;
        int SOURCE_LAST_NAME = 8;
        int SOURCE_IMAGE_URL = 9;
        int POST_IMAGE_URL = 10;
        int IS_READ = 11;
        int IS_HIDDEN = 12;
        int CREATED = 13;
        int UPDATED = 14;
    }

    /**
     * Columns of the beacon messages table.
     */
    public interface IBeaconMessagesQuery {
        /**
         * Each index below matches this array's order; e.g. REPEAT_INTERVAL is 7 as the eighth and
         * last entry.
         */
        String[] PROJECTION = {"_id", "beacon_message_id", "beacon_major_id", "beacon_minor_id",
                "beacon_message_title", "beacon_message_text", "beacon_message_item_id",
                "beacon_message_repeat_interval"};
        int _ID = 0;
        int MESSAGE_ID = 1;
        int MAJOR_ID = 2;
        int MINOR_ID = 3;
        int TITLE = 4;
        int TEXT = 5;
        int ITEM_ID = 6;
        int REPEAT_INTERVAL = 7;
    }
}
