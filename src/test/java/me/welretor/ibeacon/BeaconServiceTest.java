/*
 * Exercises BeaconService with altbeacon on a Robolectric device that has Bluetooth LE switched
 * on. Setup resets altbeacon's per-process manager and registers altbeacon's scanning service for
 * binding, so BeaconManager.bind connects inside the test. Tests start the service through a
 * ServiceController, idle the main looper so binding completes, then feed ranged beacons straight
 * to the RangeNotifier the service registered and read the iBeacon frame last advertised. Ranged
 * beacons are keyed and reported as major << 16 | minor, while an exhibitor's numeric user id is
 * advertised with its low 16 bits as major and its high 16 bits as minor.
 */
package me.welretor.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.StubServerTest;
import me.welretor.analytics.DDTrackerService;
import me.welretor.api.model.v2.User;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;

public class BeaconServiceTest extends StubServerTest {

    private ServiceController<BeaconService> controller;
    private ServiceController<org.altbeacon.beacon.service.BeaconService> radio;

    @Before
    public void deviceWithBluetoothLe() throws Exception {
        // altbeacon keeps one BeaconManager per process; each test has a new application.
        Field client = BeaconManager.class.getDeclaredField("client");
        client.setAccessible(true);
        // A static field, hence the null target.
        client.set(null, null);
        // The stop test shows the service stopping itself when the LE feature is missing; here the
        // feature is on and the adapter enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // altbeacon's own scanning service, which BeaconManager.bind connects to.
        radio = Robolectric.buildService(org.altbeacon.beacon.service.BeaconService.class).create();
        // Binding to that component now hands back the scanning service's binder directly.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, org.altbeacon.beacon.service.BeaconService.class),
                radio.get().onBind(new Intent()));
    }

    @After
    public void destroyService() {
        if (controller != null) {
            controller.destroy();
        }
        // radio is always built in setup; controller may already have been destroyed and cleared
        // by the test.
        radio.destroy();
    }

    private BeaconService start(Intent intent) {
        // Flags 0 and start id 1; the looper is idled so the service's binding and advertising
        // callbacks run before it is returned.
        controller = Robolectric.buildService(BeaconService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private void signInToE1(String userJson) {
        signInAs("g2", "ben@example.com");
        StateManager.setCurrentEvent(app, event("{\"id\":\"e1\"}"));
        StateManager.setUser(app, new Gson().fromJson(userJson, User.class));
    }

    /** The range notifier the service gave altbeacon. */
    private RangeNotifier rangeNotifier() {
        // Takes the first notifier registered with the manager.
        return BeaconManager.getInstanceForApplication(app).getRangingNotifiers().iterator().next();
    }

    private static Beacon beacon(int major, int minor) {
        // id1 matches the service's UUID; rssi and tx power give altbeacon a distance to work
        // with.
        return new Beacon.Builder().setId1(BeaconService.UUID).setId2("" + major).setId3("" + minor).setRssi(-60).setTxPower(-59).build();
    }

    private ShadowBluetoothLeAdvertiser advertiser() {
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        return shadowOf(manager.getAdapter().getBluetoothLeAdvertiser());
    }

    /** Major and minor of the last iBeacon frame advertised (after 0215 and the 16-byte UUID). */
    private int[] advertisedMajorMinor() {
        byte[] frame = advertiser().getLastAdvertisingData().getManufacturerSpecificData().valueAt(0);
        // Major and minor are read big-endian from bytes 18-19 and 20-21; & 0xff turns Java's
        // signed bytes into 0 to 255 first. Example: bytes 0x11 and 0x70 give 0x11 << 8 | 0x70 =
        // 4352 + 112 = 4464.
        return new int[]{(frame[18] & 0xff) << 8 | frame[19] & 0xff, (frame[20] & 0xff) << 8 | frame[21] & 0xff};
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void beaconsRangedAfterPickingAnEventPostTheMessageAndTrackHeadcount() throws Exception {
        signInAs("g2", "ben@example.com");
        SignInEventPickerActivity picker = Robolectric.setupActivity(SignInEventPickerActivity.class);
        waitFor(picker::isFinishing);
        Intent started;
        // The condition consumes one intent per check, which is why the loop body is empty.
        while (!BeaconService.class.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
            // the metrics and alarms started before the beacons
        }
        start(started);
        // Ben is an exhibitor of e1 on the server: his event user id 1 is advertised as major 1, minor 0.
        assertTrue(Arrays.equals(new int[]{1, 0}, advertisedMajorMinor()));

        // Two beacons in one batch yield one notification; the second one, 1 << 16 | 4464 = 70000,
        // shows up later as the headcount session.
        rangeNotifier().didRangeBeaconsInRegion(Arrays.asList(beacon(1, 12), beacon(1, 4464)), null);

        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Acme Booths is near", shadowOf(notification).getContentTitle());
        assertEquals("Drop by booth 12 in Hall A for a demo.", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ItemDetailsFragmentActivity.createItemDetailsIntent("e1-ex1", app).toUri(0), opens.toUri(0));

        DDTrackerService tracker = Robolectric.buildService(DDTrackerService.class).create().get();
        // Reached by reflection because onHandleIntent is not accessible from this package.
        Method handle = DDTrackerService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            handle.invoke(tracker, started);
        }
        // Sends the buffered metrics now, though they are fewer than a batch.
        handle.invoke(tracker, new Intent(DDTrackerService.FORCE_SYNC));
        waitFor(() -> metadata("headcount") != null);
        assertEquals("[\"70000\"]", metadata("headcount").get("sessions").toString());
        JsonObject seen = JsonParser.parseString(metadata("beacons").get("beacons").toString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(12, seen.get("minor").getAsInt());
    }

    @Test
    public void aMessageBeaconSeenAgainWithinItsRepeatTimeIsNotPostedTwice() {
        ContentValues message = new ContentValues();
        message.put("beacon_message_id", "m1");
        message.put("beacon_major_id", 2);
        message.put("beacon_minor_id", 7);
        message.put("beacon_message_title", "Coffee");
        message.put("beacon_message_item_id", "e1-ex2");
        message.put("beacon_message_repeat_interval", 600);
        // A message for beacon major 2, minor 7 that may repeat after 600 seconds.
        app.getContentResolver().insert(BeaconMessagesTable.CONTENT_URI, message);
        Collection<Beacon> batch = Arrays.asList(beacon(2, 7));
        // Stored by an earlier run of the service: last seen just over the repeat time ago.
        SharedPreferences seen = app.getSharedPreferences("welretor_seen_beacons", Context.MODE_PRIVATE);
        // Seen beacons are keyed by major << 16 | minor as a decimal string: 2 << 16 | 7 = 131072
        // + 7 = 131079.
        String key = "" + (2 << 16 | 7);
        // 601000 ms is 601 s, one second past the 600 s interval, so the message is due again;
        // commit writes before the notifier reads.
        seen.edit().putLong(key, System.currentTimeMillis() - 601000).commit();

        new BeaconRangeNotifier(app).didRangeBeaconsInRegion(batch, null);
        assertEquals(1, shadowOf(notifications()).size());
        // Posting the message also resets its last-seen time to now.
        assertTrue(System.currentTimeMillis() - seen.getLong(key, 0) < 60000);

        // Clearing first means the next count shows only new posts; seen again at once, well
        // inside 600 s, nothing is posted.
        notifications().cancelAll();
        new BeaconRangeNotifier(app).didRangeBeaconsInRegion(batch, null);
        assertEquals(0, shadowOf(notifications()).size());
    }

    private boolean stopsItself() {
        ServiceController<BeaconService> service = Robolectric.buildService(BeaconService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // Stopping counts only when altbeacon was also left unbound, so a service that stopped but
        // kept scanning would fail this.
        boolean stopped = shadowOf(service.get()).isStoppedBySelf() && !BeaconManager.getInstanceForApplication(app).isAnyConsumerBound();
        service.destroy();
        return stopped;
    }

    @Test
    public void theServiceStopsItselfWithoutLoginWithTheSwitchOffOrWithoutBluetoothLe() {
        assertTrue(stopsItself());

        // Signed into event e1 with beacon notifications on, the service keeps running.
        signInToE1("{\"id\":\"5\"}");
        assertFalse(stopsItself());

        StateManager.setBeaconNotification(app, false);
        assertTrue(stopsItself());

        StateManager.setBeaconNotification(app, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertTrue(stopsItself());
    }

    @Test
    public void stoppingTheServiceEndsRegionMonitoringToo() {
        signInToE1("{\"id\":\"5\"}");
        start(new Intent(app, BeaconService.class));
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(app);
        assertEquals(1, beaconManager.getMonitoredRegions().size());
        // as Settings' switch or the event picker stop it
        controller.destroy();
        // Cleared so the @After does not destroy it a second time.
        controller = null;
        ShadowLooper.idleMainLooper();
        assertEquals(0, beaconManager.getMonitoredRegions().size());
    }

    @Test
    public void aSecondStartAndTheStopLeaveNoAdvertisingNorMonitoringBehind() throws Exception {
        // Cloud config enables exhibitor advertising, and the signed-in user is an exhibitor with
        // numeric id 70000.
        CloudConfigFileManager.saveConfig(app, JsonParser.parseString("{\"exhibitor_advertising_enabled\":\"true\"}").getAsJsonObject());
        signInToE1("{\"id\":\"70000\",\"exhibitor\":true}");
        start(new Intent(app, BeaconService.class));
        // A second start command, start id 2, must not add another advertisement, as the count of
        // 1 shows.
        controller.startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, advertiser().getAdvertisementRequestCount());
        controller.destroy();
        controller = null;
        ShadowLooper.idleMainLooper();
        // Destroying ends the advertisement and leaves altbeacon unbound.
        assertEquals(0, advertiser().getAdvertisementRequestCount());
        assertFalse(BeaconManager.getInstanceForApplication(app).isAnyConsumerBound());
    }

    @Test
    public void anExhibitorAdvertisesTheLowAndHigh16BitsOfTheUserIdAsMajorAndMinor() throws Exception {
        CloudConfigFileManager.saveConfig(app, JsonParser.parseString("{\"exhibitor_advertising_enabled\":\"true\"}").getAsJsonObject());
        signInToE1("{\"id\":\"70000\",\"exhibitor\":true}");
        start(new Intent(app, BeaconService.class));
        // 70000 is 0x11170: its low 16 bits, 0x1170 = 4464, become major and its high 16 bits, 1,
        // become minor.
        assertTrue(Arrays.equals(new int[]{4464, 1}, advertisedMajorMinor()));
        // Destroyed but not cleared; start below replaces controller, and the @After destroys that
        // second one.
        controller.destroy();

        int advertised = advertiser().getAdvertisementRequestCount();
        signInToE1("{\"id\":\"ben\",\"exhibitor\":true}");
        start(new Intent(app, BeaconService.class));
        // With the non-numeric id "ben" the request count must stay unchanged, so nothing new is
        // advertised.
        assertEquals(advertised, advertiser().getAdvertisementRequestCount());
    }

    /** The metadata of the beacon metric with this identifier that reached the server. */
    private JsonObject metadata(String identifier) {
        for (JsonElement metric : server.getMetrics()) {
            // Metadata arrives as a JSON string inside each metric, so it is parsed again; null is
            // returned while no matching metric has arrived, which waitFor polls on.
            JsonObject metadata = JsonParser.parseString(metric.getAsJsonObject().get("metadata").getAsString()).getAsJsonObject();
            if (metadata.has("identifier") && metadata.get("identifier").getAsString().equals(identifier)) {
                return metadata;
            }
        }
        return null;
    }
}
