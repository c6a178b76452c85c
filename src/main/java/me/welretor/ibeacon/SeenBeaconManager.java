package me.welretor.ibeacon;

import android.content.Context;

import org.altbeacon.beacon.Beacon;

import java.util.Collection;

/**
 * Remembers recently seen beacons. Compile-only for now.
 */
public class SeenBeaconManager {

    public SeenBeaconManager(Context context, BeaconNotificationManager beaconNotificationManager) {
    }

    public void updateHashmapState(Collection<Beacon> beacons) {
    }
}
