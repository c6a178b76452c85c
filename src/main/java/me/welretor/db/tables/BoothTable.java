package me.welretor.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Content-provider table for the exhibitor booths on the map. The "booth" URI reads and writes the
 * table; the level, item and all-booths URIs read booths joined to their item (the item's name is
 * "items.name").
 */
public class BoothTable extends BaseDatabaseTable {
    public static final String PATH_BOOTH = "booth";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BOOTH).build();

    public interface BoothColumns {
        String BOOTH_ID = "booth_id";
        String NAME = "name";
        String ITEM_ID = "item_id";
        String LEVEL_ID = "level_id";
        /** The booth's corners on the level's floor plan, as a JSON array of [x, y] pairs. */
        String POSITIONS = "positions";
    }

    public static Uri buildBoothByItemId(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    public static Uri buildBoothByLevelId(String levelId) {
        return CONTENT_URI.buildUpon().appendPath("level").appendPath(levelId).build();
    }

    public static Uri buildAllBoothsUri() {
        return CONTENT_URI.buildUpon().appendPath("all").build();
    }

    /** Booths joined to their items, of the URI's level or item (or all), within the selection. */
    public static Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // An inner join, so a booth whose item id has no row in items is left out of every result,
        // including "all".
        builder.setTables(PATH_BOOTH + " JOIN items ON items.id = booth." + BoothColumns.ITEM_ID);
        List<String> segments = uri.getPathSegments();
        List<String> args = new ArrayList<String>();
        // Only booth/level/{id} and booth/item/{id} have three segments; any second segment other
        // than "level" filters by item id. Both "booth" and booth/all stay unfiltered.
        if (segments.size() == 3) {
            builder.appendWhere("booth." + ("level".equals(segments.get(1)) ? BoothColumns.LEVEL_ID : BoothColumns.ITEM_ID) + " = ?");
            // The URI's id goes before the caller's arguments because the builder puts the
            // appended WHERE ahead of the selection, so its "?" is bound first.
            args.add(segments.get(2));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return builder.query(db, projection, selection, args.toArray(new String[args.size()]), null, null, sortOrder);
    }

    public static void createTable(SQLiteDatabase db) {
        // A row with a booth id already stored replaces the old one.
        db.execSQL("CREATE TABLE " + PATH_BOOTH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BoothColumns.BOOTH_ID + " TEXT NOT NULL, " + BoothColumns.NAME + " TEXT, "
                + BoothColumns.ITEM_ID + " TEXT, " + BoothColumns.LEVEL_ID + " TEXT, "
                + BoothColumns.POSITIONS + " TEXT, UNIQUE (" + BoothColumns.BOOTH_ID + ") ON CONFLICT REPLACE)");
    }
}
