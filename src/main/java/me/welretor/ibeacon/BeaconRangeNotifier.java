package me.welretor.ibeacon;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.welretor.analytics.Metric;
import me.welretor.api.model.BeaconMessage;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;

/**
 * The {@link RangeNotifier} for the beacons. This class sorts ranged beacons into message
 * beacons and headcount beacons and tracks both.
 */
public class BeaconRangeNotifier implements RangeNotifier {
    /**
     * The {@link Context} for this object
     */
    private Context mContext;

    /**
     * Manager class for recently seen beacons. This class doesn't really do the detection of the
     * beacons, as the standard API takes care of that for us.
     */
    private SeenBeaconManager mSeenBeaconManager;

    /**
     * Constructs an object using the application context of the passed {@link Context}.
     *
     * @param context the {@link Context} to use for this object
     */
    public BeaconRangeNotifier(Context context) {
        // Keeps the application context, so this long-lived notifier does not hold on to a
        // shorter-lived component.
        mContext = context.getApplicationContext();
        BeaconNotificationManager beaconNotificationManager = new BeaconNotificationManager(mContext);
        mSeenBeaconManager = new SeenBeaconManager(mContext, beaconNotificationManager);
    }

    /**
     * Tracks the ranged beacons, split by whether they have a {@link BeaconMessage}.
     *
     * @param beacons the collection of {@link Beacon}s to check for {@link BeaconMessage}s
     * @param region the {@link Region} that was ranged
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

        // The seen-beacon state is updated with the whole ranged batch before the beacons are
        // split.
        mSeenBeaconManager.updateHashmapState(beacons);
        List<Beacon> messageBeacons = new ArrayList<>();
        List<String> headcountBeacons = new ArrayList<>();

        for (Beacon beacon: beacons) {
            //Utilize a DDBeacon for the Databse queries
            DDBeacon ddBeacon = new DDBeacon(beacon);
            // One provider query runs for each ranged beacon, on the thread that delivers ranging
            // callbacks.
            BeaconMessage beaconMessage = ddBeacon.getBeaconMessageFromBeacon(mContext);
            //Find out if the beacon has a Message associated with it.
            if (beaconMessage != null) {
                messageBeacons.add(beacon);
            } else {
                // A beacon without a message counts toward headcount by its combined item id. No
                // item lookup is done to confirm it.
                headcountBeacons.add(ddBeacon.getBeaconItemId());
            }
        }

        // Both metrics are sent on every ranging callback, even when their lists are empty.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_STATE)
                .setIdentifier("beacons")
                .addMetadata("beacons", collectionToTrackerArray(messageBeacons))
                .track();

        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_STATE)
                .setIdentifier("headcount")
                .addMetadata("sessions", headcountBeacons)
                .track();
    }

    /**
     * Transform a collection of beacons to a JSONArray of tracking objects
     * @param beaconCollection A collection of beacons
     * @return JSONArray of the beacons' tracking objects
     */
    protected JSONArray collectionToTrackerArray(Collection<Beacon> beaconCollection) {
        // Each beacon adds one JSON object, in iteration order. An empty collection gives [].
        JSONArray beaconsArr = new JSONArray();
        for (Beacon beacon: beaconCollection) {
            DDBeacon ddBeacon = new DDBeacon(beacon);
            beaconsArr.put(ddBeacon.getBeaconTrackingObject());
        }
        return beaconsArr;
    }
}
