/*
 * Serves the app's SQLite database to content-resolver callers. MATCHER matches each request URI
 * first: item URIs go to ItemDAO queries, plain table URIs read and write the named table with the
 * caller's selection, and lead, booth and beacon-message URIs build their own selection. table()
 * and tableUri() map a URI to its table and back, so each cursor watches its table's URI and each
 * write notifies that URI. applyBatch wraps a batch in one transaction and, through the per-thread
 * mInBatch flag, holds back the per-write notifications until the batch commits. DatabaseHelper
 * creates the schema.
 */
package me.welretor.db.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.NotificationsTable;

/**
 * The app's content provider over SQLite. Item URIs (see ItemTable's build*Uri) go to ItemDAO;
 * content://me.welretor.provider/{table} reads and writes the event tables directly.
 */
public class DDProvider extends ContentProvider {

    /** Deleting this URI clears every table of the current event. */
    public static class EventUpdater {
        /**
         * Matched as EVENT_UPDATER; deleting it clears all EVENT_TABLES at once, which
         * DataDumpFetcher uses as the first step of its batch.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDatabaseTable.AUTHORITY + "/eventupdater");
    }

    /** The tables holding the current event's data (the data dump's tables). */
    public static final String[] EVENT_TABLES = {"list", "items", "filter", "filter_reference", BeaconMessagesTable.PATH_BEACON_MESSAGE};

    /**
     * Root from which tableUri builds each table's notification URI.
     */
    private static final Uri BASE_URI = Uri.parse("content://" + BaseDatabaseTable.AUTHORITY);

    /**
     * Private match codes; only their distinctness matters, since they are used only inside this
     * class.
     */
    private static final int ITEM_ID = 1, ITEM_COMPLETE = 2, ITEM_LIST = 3, ITEM_SEARCH = 4, ITEM_IDS = 5,
            AGENDA = 6, AGENDA_IDS = 7, AGENDA_DAYS = 8, AGENDA_FILTER = 9, FAVORITES = 10, LIST_TYPE = 11,
            FILTER_ITEMS = 12, FILTER_SEARCH = 13, EVENT_UPDATER = 14, TABLE = 15;
    private static final int LEAD_BY_ID = 301, LEAD_BY_TEMP_ID = 302;
    private static final int BOOTHS = 16;
    private static final int BEACON_MESSAGE = 17;

    // UriMatcher takes the first matching child, so literal segments are added before "*".
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = BaseDatabaseTable.AUTHORITY;
        String item = ItemTable.PATH_ITEM;
        // Under the item path, the literal children (complete, list, ids, agenda, favorites,
        // listtype, filter) are added before "*", so an item id equal to one of these words never
        // reaches ITEM_ID.
        MATCHER.addURI(authority, item + "/complete/*", ITEM_COMPLETE);
        MATCHER.addURI(authority, item + "/list/*", ITEM_LIST);
        MATCHER.addURI(authority, item + "/list/*/search/*", ITEM_SEARCH);
        MATCHER.addURI(authority, item + "/ids/*", ITEM_IDS);
        MATCHER.addURI(authority, item + "/agenda/ids/*", AGENDA_IDS);
        MATCHER.addURI(authority, item + "/agenda/days/*", AGENDA_DAYS);
        MATCHER.addURI(authority, item + "/agenda/filter/*", AGENDA_FILTER);
        // Added after the three literal agenda paths; item/agenda/days alone matches the literal
        // "days" node, which has no code, so it gives no match rather than AGENDA with topic
        // "days".
        MATCHER.addURI(authority, item + "/agenda/*", AGENDA);
        MATCHER.addURI(authority, item + "/favorites/item_timing", FAVORITES);
        MATCHER.addURI(authority, item + "/listtype/*", LIST_TYPE);
        MATCHER.addURI(authority, item + "/filter/*", FILTER_ITEMS);
        MATCHER.addURI(authority, item + "/filter/*/search/*", FILTER_SEARCH);
        MATCHER.addURI(authority, item + "/*", ITEM_ID);
        // The bare item path is a plain table URI, which table() maps to the items table.
        MATCHER.addURI(authority, item, TABLE);
        MATCHER.addURI(authority, "eventupdater", EVENT_UPDATER);
        // "#" accepts digits only, so the major and minor ids must be numeric, e.g.
        // PATH_BEACON_MESSAGE/3/12.
        MATCHER.addURI(authority, BeaconMessagesTable.PATH_BEACON_MESSAGE + "/#/#", BEACON_MESSAGE);
        // Each event table is also reachable under its own name, which is how DataDumpFetcher
        // inserts its rows.
        for (String table : EVENT_TABLES) {
            MATCHER.addURI(authority, table, TABLE);
        }
        MATCHER.addURI(authority, LeadsTable.PATH_LEADS, TABLE);
        MATCHER.addURI(authority, LeadsTable.PATH_LEADS + "/" + LeadsTable.PATH_ID + "/*", LEAD_BY_ID);
        MATCHER.addURI(authority, LeadsTable.PATH_LEADS + "/" + LeadsTable.PATH_TEMP_ID + "/*", LEAD_BY_TEMP_ID);
        MATCHER.addURI(authority, NotificationsTable.PATH_NOTIFICATION, TABLE);
        MATCHER.addURI(authority, BoothTable.PATH_BOOTH + "/level/*", BOOTHS);
        MATCHER.addURI(authority, BoothTable.PATH_BOOTH + "/item/*", BOOTHS);
        MATCHER.addURI(authority, BoothTable.PATH_BOOTH + "/all", BOOTHS);
        MATCHER.addURI(authority, BoothTable.PATH_BOOTH, TABLE);
    }

    private final ItemDAO mItemDao = new ItemDAO();
    /**
     * True only while applyBatch runs on the current thread; notifyChange skips notifications
     * then, while writes from other threads still notify.
     */
    private final ThreadLocal<Boolean> mInBatch = new ThreadLocal<Boolean>();
    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        String alpha = ItemTable.DEFAULT_SORT_ALPHA;
        String chrono = ItemTable.AGENDA_CHRONOLOGICAL_SORT_ORDER;
        Cursor cursor;
        // Codes with a default sort pass through or(): alphabetical for item lists and searches,
        // chronological for agenda id lists and favorites; the rest pass the caller's sortOrder
        // unchanged or none at all.
        switch (match(uri)) {
            case ITEM_ID:
                cursor = mItemDao.getItemById(uri, projection, db);
                break;
            case ITEM_COMPLETE:
                cursor = mItemDao.getCompleteItem(uri, projection, db);
                break;
            case ITEM_LIST:
                cursor = mItemDao.getItemByListId(uri, projection, sortOrder, db);
                break;
            case ITEM_SEARCH:
                cursor = mItemDao.searchBusiness(uri, projection, or(sortOrder, alpha), db);
                break;
            case ITEM_IDS:
                cursor = mItemDao.getMultipleItemByIds(uri, projection, or(sortOrder, alpha), db);
                break;
            case AGENDA:
                cursor = mItemDao.getAgendaByTopicId(uri, projection, db);
                break;
            case AGENDA_IDS:
                cursor = mItemDao.getMultipleAgendaByIds(uri, projection, or(sortOrder, chrono), db);
                break;
            case AGENDA_DAYS:
                cursor = mItemDao.getAgendaDays(uri, db);
                break;
            case AGENDA_FILTER:
                cursor = mItemDao.getAgendaFilterStatus(uri, projection, db);
                break;
            case FAVORITES:
                cursor = mItemDao.getAllAgendaFavorites(projection, or(sortOrder, chrono), db);
                break;
            case LIST_TYPE:
                cursor = mItemDao.getItemListType(uri, db);
                break;
            case FILTER_ITEMS:
                cursor = mItemDao.getItemsByFilterId(uri, projection, or(sortOrder, alpha), db);
                break;
            case FILTER_SEARCH:
                cursor = mItemDao.searchItemByFilterId(uri, projection, or(sortOrder, alpha), db);
                break;
            case TABLE:
                // Plain table access honours the caller's projection, selection and sort order as
                // given.
                cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case LEAD_BY_ID:
            case LEAD_BY_TEMP_ID:
                // match is computed again to pick the column: LEAD_ID for the PATH_ID form and
                // TEMP_ID for the PATH_TEMP_ID form, compared with the last segment.
                cursor = db.query(table(uri), projection, (match(uri) == LEAD_BY_ID ? LeadsTable.LEAD_ID : LeadsTable.TEMP_ID)
                        + " = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
                break;
            case BOOTHS:
                cursor = BoothTable.query(db, uri, projection, selection, selectionArgs, sortOrder);
                break;
            case BEACON_MESSAGE:
                // Path segments 1 and 2 are the numeric major and minor ids matched above.
                cursor = db.query(table(uri), projection, BeaconMessagesTable.BeaconMessageColumns.MAJOR_ID + " = ? AND "
                        + BeaconMessagesTable.BeaconMessageColumns.MINOR_ID + " = ?", new String[]{uri.getPathSegments().get(1),
                        uri.getPathSegments().get(2)}, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (cursor != null) {
            // Every cursor watches its table's URI whatever the query URI was, so an agenda
            // cursor, for example, refreshes after any write to items.
            cursor.setNotificationUri(getContext().getContentResolver(), tableUri(table(uri)));
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        // Only plain tables and item/{id} accept inserts; for item/{id} the id segment is not
        // copied into the values.
        if (match != TABLE && match != ITEM_ID) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        String table = table(uri);
        // insertOrThrow raises SQLException on a failed insert, e.g. a NOT NULL violation, instead
        // of returning -1.
        long rowId = mHelper.getWritableDatabase().insertOrThrow(table, null, values);
        notifyChange(tableUri(table));
        // E.g. an insert into the list URI that gets row 7 returns that URI with /7 appended,
        // while item/{id} returns its own URI.
        return match == ITEM_ID ? uri : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (match(uri) != TABLE) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // All rows go in one transaction, so one failing row throws and rolls back every row of
        // the call.
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                db.insertOrThrow(table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(tableUri(table));
        // Returns the array length, so an empty array gives 0 and still sends a change
        // notification.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        // item/{id} replaces any caller selection with a match on the item's ID column.
        if (match == ITEM_ID) {
            selection = ItemTable.ItemColumns.ID + " = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        } else if (match != TABLE) {
            throw new IllegalArgumentException("Cannot update " + uri);
        }
        String table = table(uri);
        int count = mHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        notifyChange(tableUri(table));
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = match(uri);
        if (match == EVENT_UPDATER) {
            // Clears every event table in one transaction; the "1" where clause makes SQLite
            // report each table's deleted count, and the counts are summed. Leads, notifications
            // and booths are not event tables and keep their rows.
            int count = 0;
            db.beginTransaction();
            try {
                for (String table : EVENT_TABLES) {
                    count += db.delete(table, "1", null);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            for (String table : EVENT_TABLES) {
                notifyChange(tableUri(table));
            }
            return count;
        }
        if (match == ITEM_ID) {
            selection = ItemTable.ItemColumns.ID + " = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        } else if (match != TABLE) {
            throw new IllegalArgumentException("Cannot delete " + uri);
        }
        String table = table(uri);
        int count = db.delete(table, selection, selectionArgs);
        notifyChange(tableUri(table));
        return count;
    }

    /** Runs the whole batch in one transaction and notifies the event tables once at the end. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentProviderResult[] results;
        // Set before the transaction, so every insert, update and delete the batch runs skips its
        // own notification.
        mInBatch.set(true);
        // The batch's writes reuse this database, so their own transactions nest inside this one
        // and a failure anywhere rolls back the whole batch.
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Cleared in finally so a failed batch does not leave this thread's notifications
            // switched off.
            mInBatch.remove();
        }
        // Reached only after a commit; only event tables are notified, so a batch writing other
        // tables sends no change for them.
        for (String table : EVENT_TABLES) {
            notifyChange(tableUri(table));
        }
        return results;
    }

    @Override
    public String getType(Uri uri) {
        // Any other code, NO_MATCH included, gets the item list type.
        switch (match(uri)) {
            case ITEM_ID:
            case ITEM_COMPLETE:
                return ItemTable.CONTENT_ITEM_TYPE;
            case EVENT_UPDATER:
                return null;
            case TABLE:
                return "vnd.android.cursor.dir/vnd.welretor." + table(uri);
            default:
                return ItemTable.CONTENT_TYPE;
        }
    }

    private static int match(Uri uri) {
        return MATCHER.match(uri);
    }

    private static String or(String sortOrder, String fallback) {
        // E.g. null or "  " gives the fallback; any other text is used as given.
        return sortOrder == null || sortOrder.trim().isEmpty() ? fallback : sortOrder;
    }

    /** The table a URI reads: "item/..." URIs read "items", others name their table. */
    private static String table(Uri uri) {
        // E.g. PATH_ITEM/list/42 gives "items", and PATH_LEADS/PATH_ID/x gives PATH_LEADS.
        String first = uri.getPathSegments().get(0);
        return ItemTable.PATH_ITEM.equals(first) ? "items" : first;
    }

    /** The URI cursors of a table watch ("items" is watched under item/). */
    private static Uri tableUri(String table) {
        // Inverse of table(): "items" maps back to the PATH_ITEM root, any other table to BASE_URI
        // plus its name.
        return BASE_URI.buildUpon().appendPath("items".equals(table) ? ItemTable.PATH_ITEM : table).build();
    }

    private void notifyChange(Uri uri) {
        if (!Boolean.TRUE.equals(mInBatch.get())) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String NAME = "welretor.db";
        /**
         * Any version change runs onUpgrade, which drops and recreates every table, leads and
         * notifications included.
         */
        private static final int VERSION = 1;

        DatabaseHelper(Context context) {
            super(context, NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No column of list/filter/filter_reference but list_id may be named "id", "complete",
            // "type" (list only) or a date: ItemDAO's joins use them unqualified.
            db.execSQL("CREATE TABLE list (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id TEXT NOT NULL,"
                    + " name TEXT, type INTEGER DEFAULT 0, sort INTEGER DEFAULT 0, display_order INTEGER DEFAULT 0,"
                    + " UNIQUE (list_id) ON CONFLICT REPLACE)");
            ItemTable.createTable(db);
            db.execSQL("CREATE TABLE filter (_id INTEGER PRIMARY KEY AUTOINCREMENT, filter_id TEXT NOT NULL,"
                    + " list_id TEXT, name TEXT, color TEXT, filer_is_applied INTEGER DEFAULT 0,"
                    + " UNIQUE (filter_id) ON CONFLICT REPLACE)");
            // Has no _id column; each filter and item pair appears once, and a repeated pair
            // replaces the earlier row.
            db.execSQL("CREATE TABLE filter_reference (filter_id TEXT NOT NULL, item_id TEXT NOT NULL,"
                    + " UNIQUE (filter_id, item_id) ON CONFLICT REPLACE)");
            LeadsTable.createTable(db);
            NotificationsTable.createTable(db);
            BoothTable.createTable(db);
            BeaconMessagesTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS list");
            ItemTable.dropTable(db);
            db.execSQL("DROP TABLE IF EXISTS filter");
            db.execSQL("DROP TABLE IF EXISTS filter_reference");
            LeadsTable.dropTable(db);
            NotificationsTable.dropTable(db);
            db.execSQL("DROP TABLE IF EXISTS " + BoothTable.PATH_BOOTH);
            BeaconMessagesTable.dropTable(db);
            onCreate(db);
        }
    }
}
