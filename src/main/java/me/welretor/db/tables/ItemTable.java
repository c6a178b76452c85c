package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.ListSortOrder;
import me.welretor.util.DDLog;

/**
 * Content-provider table for items. It holds the item URIs, their matchers, the sort orders and
 * the schema of the "items" table.
 */
public class ItemTable extends BaseDatabaseTable {
    public static final String PATH_ITEM = "item";

    /**
     * All item URIs start from this base, so their first path segment is always "item".
     */
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEM).build();

    public static final String CONTENT_TYPE = resources
            .getString(R.string.provider_businesses_mimeType_dir);

    public static final String CONTENT_ITEM_TYPE = resources
            .getString(R.string.provider_businesses_mimeType_item);
    public static final String LIST_CHRONOLOGICAL_SORT_ORDER = "end_date ASC";
    public static final String DEFAULT_SORT_ALPHA = "name COLLATE LOCALIZED";
    public static final String LAST_NAME_SORT_ALPHA = "item_last_name COLLATE LOCALIZED, name COLLATE LOCALIZED";
    /**
     * Ties within the same display_order are ordered by name.
     */
    public static final String DISPLAY_ORDER_SORT = "display_order ASC," + " name COLLATE LOCALIZED";
    /**
     * Rows with a null start_date sort after dated rows (key 1 against 0). Ties are then ordered
     * by start and end date.
     */
    public static final String AGENDA_CHRONOLOGICAL_SORT_ORDER = "case when start_date is  null then 1 else 0 end , start_date , end_date";
    /**
     * LOWER makes the last-name sort case-insensitive. The display name breaks ties.
     */
    public static final String SPEAKER_SORT_ORDER = "LOWER(item_last_name) ASC,name COLLATE LOCALIZED";

    public interface ItemColumns {

        /**
         * Global ID of the item being modeled.
         */
        public static final String ID = "id";
        /**
         * Long description of the item.
         */
        public static final String DESCRIPTION = "description";
        /**
         * Summary of the item.
         */
        public static final String SUMMARY = "summary";
        /**
         * URL of the image associated with the item.
         */
        public static final String IMAGE_URL = "image_url";
        /**
         * Name of the item.
         */
        public static final String NAME = "name";

        /**
         * This is the Id of the List which the item belongs to.
         */
        public static final String LIST_ID = "list_id";
        /**
         * Integer field representing a boolean.
         */
        public static final String USER_FAV = "user_fav";
        /**
         * Average rating of users for the item.
         */
        public static final String AVERAGE_RATING = "average_rating";
        /**
         * City of the item, used as part of it's address.
         */
        public static final String CITY = "city";
        /**
         * The state of the item.
         */
        public static final String STATE = "state";
        /**
         * Latitude of the item. Used for determining location.
         */
        public static final String LATITUDE = "latitude";
        /**
         * Longitude of the item. Used for determining location.
         */
        public static final String LONGITUDE = "longitude";
        /**
         * The distance that the current user is away from the location of the item.
         */
        public static final String DISTANCE = "distance";
        /**
         * The location of the item.
         */
        public static final String LOCATION = "location";

        public static final String CURRENT_USER_RATING = "current_user_rating";
        /**
         * Display Order for the each items.
         */
        public static final String DISPLAY_ORDER = "display_order";
        /*
          * Indicates sync status for entry.
		  */
        public static final String COMPLETE = "complete";
        //for activity Module
        public static final String CAN_MESSAGE = "can_message";
        public static final String CAN_REQUEST_INFORMATION = "can_request_information";
        public static final String HAS_REQUESTED_INFORMATION = "has_requested_information";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String LIST_NAME = "list_name";
        public static final String SESSION_TRACK_IDS = "session_track_ids";
        public static final String BOOTH_IDENTIFIER = "booth_identifier";
        public static final String FILTER_IDS = "filter_ids";
        public static final String SURVEY_IDS = "survey_ids";
        /**
         * Speaker info
         */
        public static final String FIRST_NAME = "item_first_name";
        public static final String LAST_NAME = "item_last_name";
        public static final String FACEBOOK = "item_facebook";
        public static final String TWITTER = "item_twitter";
        public static final String LINKEDIN = "item_linkedIn";
        public static final String WEBSITE = "item_website";
        public static final String TITLE = "item_title";
        public static final String CONNECTED_USER_ID = "item_connected_user_id";
        public static final String COMPANY = "item_company";

    }

    /**
     * Builds URI for search given list id and search query.
     *
     * @param query Search query from UI
     * @return Uri of search
     */
    public static Uri buildSearchUri(String listId, String query) {
        // Path is item/list/{listId}/search/{query}. isBusinessSearch expects "search" at segment
        // index 3.
        return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).appendPath("search").appendPath(query).build();
    }

    /**
     * Builds the URI for a single business item.
     *
     * @param itemId Global ID of the business item from the API
     * @return URL to access business item
     */
    public static Uri buildItemUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath(itemId).build();
    }

    public static Uri buildItemCompleteUri(String itemId) {
        // The literal "complete" segment keeps this URI apart from item/{itemId}.
        return CONTENT_URI.buildUpon().appendPath("complete").appendPath(itemId).build();
    }

    /**
     * Check if business item is a certain URI
     *
     * @param uri URI to check
     * @return true if URI is an business item URI, otherwise false
     */
    public static boolean isItemUri(Uri uri) {
        // Requires at least one path segment, because get(0) is called with no size check.
        List<String> params = uri.getPathSegments();
        String firstSegment = params.get(0);
        return PATH_ITEM.equals(firstSegment);
    }

    /**
     * Check if URI is search URI
     *
     * @param uri URI to check
     * @return true if search URI, otherwise false
     */
    public static boolean isBusinessSearch(Uri uri) {
        List<String> params = uri.getPathSegments();
        String firstSegment = params.get(0);
        // The size check runs before get(3), so a URI with fewer than four segments returns false
        // instead of throwing.
        return PATH_ITEM.equals(firstSegment) && params.size() > 3 && "search".equals(params.get(3));
    }

    /**
     * Generates the URI callback for a specific Activity content
     *
     * @return URI that directs to or from an Activity content
     */
    public static Uri buildGetByTopicUri(String listId) {
        return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
    }

    /**
     * Generates the URI callback for agenda item of current user based on ListId.
     *
     * @return URI that directs to or from an agenda item
     */
    public static Uri buildAgendaUri(String listId, Date minDate, Date maxDate) {
        // A missing bound is sent as 0 milliseconds rather than leaving out the query parameter.
        long minDateMilis = 0;
        long maxDateMilis = 0;
        if (minDate != null) {
            minDateMilis = minDate.getTime();
        }

        if (maxDate != null) {
            maxDateMilis = maxDate.getTime();
        }
        // Both bounds are always present in the URI, as epoch milliseconds under START_TIME and
        // END_TIME.
        return CONTENT_URI.buildUpon()
                .appendPath("agenda")
                .appendPath(listId)
                .appendQueryParameter(START_TIME, minDateMilis + "")
                .appendQueryParameter(END_TIME, maxDateMilis + "").build();
    }

    /**
     * Generates the URI callback for List of item by list of Id's
     *
     * @return URI that directs to or from the items
     */
    public static Uri buildItemListUri(List<String> ids) {
        String idsCSV = "";
        idsCSV = createIdsCSV(ids, idsCSV);
        // The ids travel as a single comma-separated path segment, for example ["3","7"] becomes
        // "3,7".
        return CONTENT_URI.buildUpon().appendPath("ids").appendPath(idsCSV).build();
    }

    /**
     * Generates the URI callback for agenda items by list of Id's
     *
     * @return URI that directs to or from an agenda
     */
    public static Uri buildAgendaItemListUri(List<String> ids) {
        String idsCSV = "";
        idsCSV = createIdsCSV(ids, idsCSV);
        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("ids").appendPath(idsCSV).build();
    }

    /**
     * Joins ids with commas, with no trailing comma. An empty list gives "0", so the path segment
     * is never empty.
     */
    private static String createIdsCSV(List<String> ids, String idsCSV) {
        if (ids.isEmpty()) {
            idsCSV = "0";
        } else {
            for (int i = 0; i < ids.size(); i++) {
                idsCSV += ids.get(i);
                if (i < ids.size() - 1) {
                    idsCSV += ",";
                }
            }
        }
        return idsCSV;
    }

    public static Uri buildDaysInAgendaUri(String lisId) {
        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("days").appendPath(lisId).build();
    }

    public static Uri buildAgendaFilterStatusUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("filter").appendPath(itemId).build();
    }

    public static Uri buildAllUserAgendaUri() {
        return CONTENT_URI.buildUpon().appendPath("favorites").appendPath("item_timing").build();
    }

    public static Uri buildGetItemListTypeUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("listtype").appendPath(itemId).build();
    }

    public static Uri buildGetItemByFilterUri(String filterTableId) {
        return CONTENT_URI.buildUpon().appendPath("filter").appendPath(filterTableId).build();
    }

    public static Uri buildGetItemByFilterSearchUri(String filterTableId, String searchString) {
        return CONTENT_URI.buildUpon()
                .appendPath("filter")
                .appendPath(filterTableId)
                .appendPath("search")
                .appendPath(searchString)
                .build();
    }

    //Sort Order of item

    /**
     * Get the Sort order field for the items by the SortOrder {@link ListSortOrder}
     *
     * @param sortOrder <code>int</code> ordinal of the {@link ListSortOrder}
     * @return sort order String to pass to the sql query
     */
    public static String getSortOrder(int sortOrder) {
        // Alphabetical is the fallback for any ordinal not handled below.
        String orderBy = ItemTable.DEFAULT_SORT_ALPHA;
        try {
            // An ordinal outside the enum throws ArrayIndexOutOfBoundsException. The catch logs it
            // and the alphabetical default is kept.
            ListSortOrder listSortOrder = ListSortOrder.values()[sortOrder];
            if (listSortOrder == ListSortOrder.ALPHABETICAL) {
                orderBy = ItemTable.DEFAULT_SORT_ALPHA;
            } else if (listSortOrder == ListSortOrder.CHRONOLOGICAL) {
                orderBy = ItemTable.LIST_CHRONOLOGICAL_SORT_ORDER;
            } else if (listSortOrder == ListSortOrder.DISPLAYORDER) {
                orderBy = ItemTable.DISPLAY_ORDER_SORT;
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
        return orderBy;
    }

    //Query parameter names for the agenda time bounds
    public static final String END_TIME = "EndTime";
    public static final String START_TIME = "StartTime";

    public static void createTable(SQLiteDatabase db) {
        // The local _id is the row key. The global item id is stored separately as text.
        db.execSQL("CREATE TABLE items (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ItemColumns.ID + " TEXT NOT NULL," +
                ItemColumns.DESCRIPTION + " TEXT, " +
                ItemColumns.IMAGE_URL + " TEXT, " +
                ItemColumns.NAME + " TEXT, " +
                ItemColumns.LIST_ID + " INTEGER REFERENCES " + "list" + "(" + ItemColumns.LIST_ID + ")," +
                ItemColumns.USER_FAV + " INTEGER DEFAULT 0," +
                ItemColumns.AVERAGE_RATING + " REAL DEFAULT 0," +
                ItemColumns.CITY + " TEXT," +
                ItemColumns.STATE + " TEXT, " +
                ItemColumns.LONGITUDE + " TEXT, " +
                ItemColumns.LATITUDE + " TEXT, " +
                ItemColumns.DISTANCE + " TEXT, " +
                ItemColumns.LOCATION + " TEXT, " +
                ItemColumns.CURRENT_USER_RATING + " INTEGER ," +
                ItemColumns.DISPLAY_ORDER + " INTEGER ," +
                ItemColumns.COMPLETE + " INTEGER DEFAULT 1," +
                ItemColumns.CAN_MESSAGE + " INTEGER DEFAULT 0," +
                ItemColumns.CAN_REQUEST_INFORMATION + " INTEGER DEFAULT 0," +
                ItemColumns.HAS_REQUESTED_INFORMATION + " INTEGER DEFAULT 0," +
                ItemColumns.START_DATE + " INTEGER DEFAULT 0," +
                ItemColumns.END_DATE + " INTEGER DEFAULT 0," +
                ItemColumns.LIST_NAME + " TEXT," +
                ItemColumns.SESSION_TRACK_IDS + " TEXT," +
                ItemColumns.BOOTH_IDENTIFIER + " TEXT ," +
                ItemColumns.FIRST_NAME + " TEXT," +
                ItemColumns.LAST_NAME + " TEXT ," +
                ItemColumns.FACEBOOK + " TEXT," +
                ItemColumns.TWITTER + " TEXT ," +
                ItemColumns.LINKEDIN + " TEXT," +
                ItemColumns.WEBSITE + " TEXT," +
                ItemColumns.TITLE + " TEXT," +
                ItemColumns.SUMMARY + " TEXT, " +
                ItemColumns.CONNECTED_USER_ID + " TEXT ," +
                ItemColumns.COMPANY + " TEXT," +
                ItemColumns.FILTER_IDS + " TEXT," +
                ItemColumns.SURVEY_IDS + " TEXT,"

                + "UNIQUE (" + ItemColumns.ID + ", " + ItemColumns.COMPLETE + ") ON CONFLICT REPLACE)");
        // Must run after the CREATE TABLE, because the indexes refer to the items table.
        createIndex(db);
    }

    private static void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX  items_id ON items( id )");
        // Despite its name, this index covers list_id and start_date, matching agenda lookups by
        // list ordered by start.
        db.execSQL("CREATE INDEX  items_end_date ON items( list_id,start_date )");
    }

    public static void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run on a database that never had the table.
        db.execSQL("DROP TABLE IF EXISTS items");
    }

}
