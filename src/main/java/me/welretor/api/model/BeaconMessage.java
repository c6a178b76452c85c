package me.welretor.api.model;

import android.database.Cursor;

import me.welretor.ui.itemlists.UtilCursor.IBeaconMessagesQuery;

/**
 * A message attached to a beacon (found by the beacon's major and minor ids): what the
 * notification says, the item it opens and how often it may be shown again. Read from a
 * BeaconMessagesTable cursor with the {@link IBeaconMessagesQuery} projection.
 */
public class BeaconMessage {

    private String id;
    private String title;
    private String text;
    private String itemId;
    private long repeatInterval;

    /**
     * Reads the row at the cursor's current position by the fixed column indexes of
     * IBeaconMessagesQuery; a cursor with any other projection reads the wrong columns. The cursor
     * is neither moved nor closed.
     */
    public BeaconMessage(Cursor cursor) {
        id = cursor.getString(IBeaconMessagesQuery.MESSAGE_ID);
        title = cursor.getString(IBeaconMessagesQuery.TITLE);
        text = cursor.getString(IBeaconMessagesQuery.TEXT);
        itemId = cursor.getString(IBeaconMessagesQuery.ITEM_ID);
        repeatInterval = cursor.getLong(IBeaconMessagesQuery.REPEAT_INTERVAL);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * @return the seconds before this message may be shown again for its beacon
     */
    public long getRepeatInterval() {
        return repeatInterval;
    }
}
