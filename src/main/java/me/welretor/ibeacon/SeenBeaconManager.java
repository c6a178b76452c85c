package me.welretor.ibeacon;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.api.model.BeaconMessage;

import org.altbeacon.beacon.Beacon;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers when each beacon was last seen, keyed by the beacon's combined item id (see
 * {@link DDBeacon#getBeaconItemId()}), and kept in shared preferences so a restarted service
 * still knows. A beacon with a {@link BeaconMessage} that is newly seen, that is not seen within
 * the message's repeat interval, has its message shown by the {@link BeaconNotificationManager}.
 */
public class SeenBeaconManager {

    private static final String PREFS = "welretor_seen_beacons";

    private final Context mContext;

    private final BeaconNotificationManager mBeaconNotificationManager;

    private final SharedPreferences mPrefs;

    /**
     * When each beacon was last seen, in milliseconds since the epoch
     */
    private final HashMap<String, Long> mLastSeen = new HashMap<>();

    public SeenBeaconManager(Context context, BeaconNotificationManager beaconNotificationManager) {
        mContext = context;
        mBeaconNotificationManager = beaconNotificationManager;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            // The cast holds because this class only ever writes longs to this preferences file.
            mLastSeen.put(entry.getKey(), (Long) entry.getValue());
        }
    }

    /**
     * Marks the ranged beacons as seen now and shows the message of each message beacon that was
     * not seen within its repeat interval.
     *
     * @param beacons the beacons of one ranging batch
     */
    public void updateHashmapState(Collection<Beacon> beacons) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Beacon beacon : beacons) {
            DDBeacon ddBeacon = new DDBeacon(beacon);
            String key = ddBeacon.getBeaconItemId();
            // The previous time, or null for a beacon never seen, which always shows its message.
            Long lastSeen = mLastSeen.put(key, now);
            // All times of the batch are written in one edit, applied once at the end.
            editor.putLong(key, now);

            BeaconMessage beaconMessage = ddBeacon.getBeaconMessageFromBeacon(mContext);
            // The interval is in seconds, so 300 gives 300000 ms. It counts from the previous
            // sighting, not the last notification, so a beacon seen in every batch stays quiet
            // until it has been absent that long.
            if (beaconMessage != null && (lastSeen == null || now - lastSeen >= beaconMessage.getRepeatInterval() * 1000L)) {
                mBeaconNotificationManager.showNotification(beaconMessage);
            }
        }
        // apply() writes in the background; the map is already current.
        editor.apply();
    }
}
