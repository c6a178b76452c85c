package me.welretor.ibeacon;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import me.welretor.api.model.BeaconMessage;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.altbeacon.beacon.Beacon;
import org.json.JSONObject;

/**
 * Class to provide convenience methods associated with {@link Beacon}s
 *
 */

public class DDBeacon {

    /**
     * Our {@link Beacon} for this object
     */
    private Beacon beacon;

    DDBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Gets the ID of this beacon that pairs back to the {@link me.welretor.db.tables.ItemTable}
     * @return the ID of the {@link me.welretor.db.tables.ItemTable} associated with this beacon
     */
    public String getBeaconItemId() {
        // Combines major and minor into one int: major in the high 16 bits and minor in the low
        // 16. For example, major 1 and minor 4464 give 70000.
        int itemId = beacon.getId2().toInt() << 16 | beacon.getId3().toInt();
        return "" + itemId;
    }

    /**
     * Gets a {@link BeaconMessage} from the local db based on a {@link Beacon}
     * @param context the {@link Context} to use for the db query
     * @precondition None
     * @postcondition None
     * @return the {@link BeaconMessage} or null if one was not found
     */
    protected BeaconMessage getBeaconMessageFromBeacon(Context context) {
        // Messages are looked up by the raw major and minor values, not by the combined item id.
        final Uri searchForBeaconMessageUri = BeaconMessagesTable.buildMesssageForMajorAndMinorIdsUri(beacon.getId2().toInt(), beacon.getId3().toInt());
        final Cursor cursor = context.getContentResolver().query(searchForBeaconMessageUri,
                UtilCursor.IBeaconMessagesQuery.PROJECTION, null, null, null);
        BeaconMessage beaconMessage = null;
        try {
            // Only the first matching row is used. No match, or a null cursor, returns null.
            if (cursor != null && cursor.moveToFirst()) {
                beaconMessage = new BeaconMessage(cursor);
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            // The cursor is closed on every path, including when building the message throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return beaconMessage;
    }

    /**
     * Determines whether the {@link Beacon} has a corresponding
     * {@link me.welretor.db.tables.ItemTable} associated with it (used for tracking headcount
     * using beacons)
     * @param context {@link Context} of the application
     * @precondition context cannot be null
     * @postcondition none
     * @return true if the beacon has an associated {@link me.welretor.db.tables.ItemTable}, otherwise
     * false.
     */
    protected boolean isHeadcountBeacon(Context context) {
        // The combined item id is looked up through the item/{id} URI. The beacon counts as a
        // headcount beacon if at least one row exists.
        Uri searchForItemUri = ItemTable.buildItemUri(getBeaconItemId());
        Cursor cursor = context.getContentResolver().query(searchForItemUri,
                UtilCursor.IItemsQuery.PROJECTION, null, null, null);
        boolean isHeadcountBeacon = false;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                isHeadcountBeacon = true;
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isHeadcountBeacon;
    }

    /**
     * Gets the underlying {@link Beacon}
     * @return the {@link Beacon} associated with this object
     */
    public Beacon getBeacon() {
        return beacon;
    }

    /**
     * Sets the {@link Beacon} for this object
     * @param beacon the beacon to be associated with this object
     */
    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Building the JSONObject for telling the trackers what the beacon was
     * @return A JSONObject with all the proper fields for the beacon
     */
    public JSONObject getBeaconTrackingObject() {
        JSONObject beaconJson = new JSONObject();

        try {
            // A failure partway through leaves the fields put so far. The partly filled object is
            // still returned.
            beaconJson.put("uuid",beacon.getId1().toString());
            beaconJson.put("major",beacon.getId2().toInt());
            beaconJson.put("minor",beacon.getId3().toInt());
            beaconJson.put("rssi",beacon.getRssi());
            beaconJson.put("distance",beacon.getDistance());
        } catch (Exception e) {
            DDLog.e(e.getMessage());
        }

        return beaconJson;
    }


    @Override
    public String toString() {
        return "DDBeacon{" +
                "UUID=" + beacon.getId1() +
                ", Major=" + beacon.getId2() +
                ", Minor=" + beacon.getId3() +
                '}';
    }
}
