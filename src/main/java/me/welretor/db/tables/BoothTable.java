package me.welretor.db.tables;

import android.net.Uri;

/**
 * Content-provider table for the exhibitor booths on the map.
 */
public class BoothTable extends BaseDatabaseTable {
    public static final String PATH_BOOTH = "booth";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BOOTH).build();

    public static Uri buildBoothByItemId(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    public static Uri buildBoothByLevelId(String levelId) {
        return CONTENT_URI.buildUpon().appendPath("level").appendPath(levelId).build();
    }
}
