package me.welretor.api.model.v2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable.ItemColumns;

/** An entry of a list (speaker, exhibitor, session ...), as stored in the "items" table. */
public class Item extends BaseModel {
    private String listId;
    private String name;
    private String description;
    private String summary;
    private String imageUrl;
    private String location;
    private long startDate;
    private long endDate;
    private String colors;

    /**
     * Reads the row's columns by name, so any projection works. withTimings also reads the
     * agenda columns (dates, location and the "colors" of the session's tracks).
     */
    public Item(Cursor cursor, boolean withTimings) {
        // Columns missing from the projection read as null, so a partial projection never throws.
        id = string(cursor, ItemColumns.ID);
        listId = string(cursor, ItemColumns.LIST_ID);
        name = string(cursor, ItemColumns.NAME);
        description = string(cursor, ItemColumns.DESCRIPTION);
        summary = string(cursor, ItemColumns.SUMMARY);
        imageUrl = string(cursor, ItemColumns.IMAGE_URL);
        // Without timings, location and colors stay null and both dates stay 0.
        if (withTimings) {
            location = string(cursor, ItemColumns.LOCATION);
            // "colors" is not an ItemColumns column, and getContentValues never writes it; it has
            // to come from the query itself.
            colors = string(cursor, "colors");
            int i = cursor.getColumnIndex(ItemColumns.START_DATE);
            // An absent column reads as 0, the same value getStartDate treats as no date.
            startDate = i < 0 ? 0 : cursor.getLong(i);
            i = cursor.getColumnIndex(ItemColumns.END_DATE);
            endDate = i < 0 ? 0 : cursor.getLong(i);
        }
    }

    private static String string(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i < 0 ? null : cursor.getString(i);
    }

    /** The row of the "items" table; complete says whether it holds the full item. */
    public ContentValues getContentValues(boolean complete) {
        // Writes every column, so an Item read without timings writes a null location and 0 dates.
        ContentValues values = new ContentValues();
        values.put(ItemColumns.ID, id);
        values.put(ItemColumns.LIST_ID, listId);
        values.put(ItemColumns.NAME, name);
        values.put(ItemColumns.DESCRIPTION, description);
        values.put(ItemColumns.SUMMARY, summary);
        values.put(ItemColumns.IMAGE_URL, imageUrl);
        values.put(ItemColumns.LOCATION, location);
        values.put(ItemColumns.START_DATE, startDate);
        values.put(ItemColumns.END_DATE, endDate);
        // The favorite flag comes from the user cache at write time, not from the row the item was
        // read from.
        values.put(ItemColumns.USER_FAV, UserContextCacheImpl.getInstance().isFavorite(id) ? 1 : 0);
        values.put(ItemColumns.COMPLETE, complete ? 1 : 0);
        return values;
    }

    public String getListId() {
        return listId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getColors() {
        return colors;
    }

    /** null when the item has no start date (stored as 0). */
    public Date getStartDate() {
        return startDate == 0 ? null : new Date(startDate);
    }

    public Date getEndDate() {
        // 0 reads as no end date, as for the start.
        return endDate == 0 ? null : new Date(endDate);
    }
}
