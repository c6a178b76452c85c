package me.welretor.ibeacon;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Arrays;

import me.welretor.StateManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Service that handles all beacon transmission and ranging
 */
public class BeaconService extends Service implements BootstrapNotifier, BeaconConsumer {
    /**
     * The debug tag for this class
     */
    private static final String TAG = "WelreTorBeacon";

    /**
     * The beacon layout used for parsing and transmitting iBeacon frames.
     */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * The foreground and background scan periods for ranged iBeacons. These are tweakable
     * and should be set higher to save battery at the cost of user experience
     */
    public static final long FOREGROUND_SCAN_PERIOD = 10000L;
    public static final long FOREGROUND_BETWEEN_SCAN_PERIOD = 30000L;
    public static final long BACKGROUND_SCAN_PERIOD = 10000L;
    public static final long BACKGROUND_BETWEEN_SCAN_PERIOD = 120000L;

    /**
     * The {@link Context} of this service
     */
    private Context mContext;

    /**
     * The {@link BeaconManager} for ranging
     */
    private BeaconManager beaconManager;

    /**
     * The {@link RegionBootstrap} for the beacon ranging
     */
    private RegionBootstrap regionBootstrap;

    /**
     * The {@link BackgroundPowerSaver} for the {@link BeaconService}
     */
    private BackgroundPowerSaver backgroundPowerSaver;

    /**
     * The {@link RangeNotifier} that will interface between this service and the
     * {@link me.welretor.db.tables.BeaconMessagesTable}
     */
    private RangeNotifier rangeNotifier;

    /**
     * The {@link Region} used for the ranging of beacons
     */
    private Region mRegion;

    /**
     * This is the UUID shared by all of the app's beacons
     */
    public static final String UUID = "51EA51F9-2455-49FE-B751-09C609C70633";

    /**
     * Keeps track of the state for the region that this object is ranging
     */
    private boolean isInRegion = false;

    /**
     * The BeaconTransmitter
     */
    private BeaconTransmitter mBeaconTransmitter;

    public BeaconService() {

    }

    /**
     * Stops the service if the environment is not valid, otherwise sets up ranging and,
     * when allowed, starts transmitting.
     *
     * @param intent Incoming {@link Intent}
     * @param flags Any additional flags relevant to this service
     * @param startId A unique identifier for this service request
     * @return 1 to tell the system that we would like this service to remain running
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service's own context is replaced by the application context. getApplicationContext
        // below returns this field, so it is null until the first start command.
        mContext = getBaseContext().getApplicationContext();
        beaconManager = BeaconManager.getInstanceForApplication(mContext);

        // With no login, with beacon notifications disabled or with no Bluetooth support, the
        // service stops without binding or ranging.
        if (!checkValidEnvironment(beaconManager)) {
            stopSelf();
        } else {
            setupBeaconManager();

            if (checkTransmitPrerequisites(beaconManager)) {
                startTransmitting();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent.
        return START_STICKY;
    }

    /**
     * Derive the beacon ids from the current user id and start advertising it as an iBeacon
     */
    private void startTransmitting() {
        String userId = StateManager.getUserId(mContext);
        try {
            // The user id must fit a Java int. A non-numeric or too-large id is logged and nothing
            // is advertised.
            int userIdInt = Integer.parseInt(userId);
            int majorId = majorIdForExhibitor(userIdInt);
            int minorId = minorIdForExhibitor(userIdInt);

            // A new transmitter is made on every start command; the one of an earlier start stops
            // first.
            if (mBeaconTransmitter != null) {
                mBeaconTransmitter.stopAdvertising();
            }
            mBeaconTransmitter = new BeaconTransmitter(mContext, new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));

            Beacon beacon = new Beacon.Builder()
                    .setId1(UUID) // UUID for beacon
                    .setId2("" + majorId) // Major for beacon
                    .setId3("" + minorId) // Minor for beacon
                    .setManufacturer(0x0000) // Manufacturer code
                    .setTxPower(-59) // Power in dB
                    .setDataFields(Arrays.asList(new Long[]{0L}))
                    .build();

            mBeaconTransmitter.startAdvertising(beacon);
        } catch (NumberFormatException e) {
            DDLog.e(TAG, e.toString());
        }
    }

    /**
     * Determines the major beacon id in range.
     *
     * @param userIdInt The user id of the current individual.
     * @return Returns the major beacon id in range.
     */
    private int majorIdForExhibitor(int userIdInt) {
        // Major is the low 16 bits of the userId.
        return (0xFFFF & userIdInt);
    }

    /**
     * Determines the minor beacon id in range.
     *
     * @param userIdInt The user id of the current individual.
     * @return Returns the minor beacon id in range.
     */
    private int minorIdForExhibitor(int userIdInt) {
        // Minor is the userId shifted right by 16 bits.
        return userIdInt >> 16;
    }

    /**
     * Set up everything that we need for the managed beacon scanning. Note that this is done in
     * the foreground, basically, whenever we have a BeaconService running
     */
    private void setupBeaconManager() {
        // Here, we tell the manager to detect iBeacon frames
        if (!beaconManager.isAnyConsumerBound()) {
            // The parser is added only when no consumer is bound yet, so repeated starts do not
            // add duplicate parsers to the shared manager.
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        }

        // Binding is asynchronous. The range notifier is attached later, in
        // onBeaconServiceConnect, once the connection is up.
        beaconManager.bind(this);

        //changes scan period, for how long it will scan
        // during each session, and how long it will wait in between sessions.
        beaconManager.setForegroundScanPeriod(FOREGROUND_SCAN_PERIOD);
        beaconManager.setForegroundBetweenScanPeriod(FOREGROUND_BETWEEN_SCAN_PERIOD);
        beaconManager.setBackgroundScanPeriod(BACKGROUND_SCAN_PERIOD);// 10 sec;
        beaconManager.setBackgroundBetweenScanPeriod(BACKGROUND_BETWEEN_SCAN_PERIOD);// 2 mins;


        // The altbeacon library lets you switch to lower power mode, which scans less frequently
        // when your app is in the background.  This will save battery life, although it may take
        // longer for your app to notice beacons.
        if (backgroundPowerSaver == null) {
            backgroundPowerSaver = new BackgroundPowerSaver(mContext);
        }

        // regions and the RegionBootstrap class to let the library report us
        // when beacon regions are seen, even in the background or before the
        // app is launched. The region matches beacons carrying our UUID.
        mRegion = new Region("WelreTorBeacon", Identifier.parse(UUID), null, null);
        // Creating the bootstrap starts region monitoring. didEnterRegion and didExitRegion drive
        // ranging on and off. The bootstrap of an earlier start ends first.
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
        regionBootstrap = new RegionBootstrap(this, mRegion);

        // Created after bind but before the connect callback uses it, because
        // onBeaconServiceConnect reads this field.
        rangeNotifier = new BeaconRangeNotifier(mContext);
    }

    /**
     * Start ranging for beacons again in the state that we should still be monitoring beacons
     */
    public void startBeaconScanning() {
        // Ranging restarts only while inside the region, mirroring what didEnterRegion and
        // didExitRegion set.
        if(isInRegion) {
            try {
                beaconManager.startRangingBeaconsInRegion(mRegion);
            } catch (RemoteException e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Stop ranging for beacons
     */
    public void stopBeaconScanning() {
        try {
            if (beaconManager != null) {
                // Ranging is stopped before unbinding, and the null check covers a service
                // destroyed before any start command.
                beaconManager.stopRangingBeaconsInRegion(mRegion);
                beaconManager.unbind(this);
            }
        } catch (RemoteException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
    }

    /**
     * This is the {@link BeaconConsumer} method, called once connected our {@link RangeNotifier}
     */
    @Override
    public void onBeaconServiceConnect() {
        try {
        beaconManager.setRangeNotifier(rangeNotifier);
        } catch (Exception e) {
            DDLog.e(TAG, e.toString());
        }
    }

    /**
     * Returns the application context for the {@link BeaconService}
     * @return the application context
     */
    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * This is the {@link BootstrapNotifier} method set up in setupBeaconManager, called
     * once inside the region of the monitored beacon(s).
     * @param region the {@link Region} that we are now inside of
     */
    @Override
    public void didEnterRegion(Region region) {
        // The flag is set before ranging starts, so startBeaconScanning can resume ranging after
        // an interruption.
        isInRegion = true;

        try {
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This is the {@link BootstrapNotifier} method set up in setupBeaconManager, called
     * once outside the region of the monitored beacon(s).
     * @param region the {@link Region} that we are no longer inside of
     */
    @Override
    public void didExitRegion(Region region) {
        isInRegion = false;

        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This is the {@link BootstrapNotifier} method called whenever it sees a change in
     * region state. We don't actually care about this.
     * @param state the new state of the region
     * @param region the {@link Region} whose state changed
     */
    @Override
    public void didDetermineStateForRegion(int state, Region region) {

    }

    /**
     * This is the Binder for this service. We aren't using it
     * @param intent the {@link Intent} to bind
     * @return null, binding is not supported
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service. It can only be started.
        return null;
    }

    /**
     * Check if we are in a valid environment to be running this service: the user is logged in,
     * beacon notifications are enabled and beacons are available on the device.
     *
     * @param beaconManager {@link BeaconManager} for checking our availability
     * @return true if we are in a valid environment, false otherwise
     */
    private boolean checkValidEnvironment(BeaconManager beaconManager) {
        //Check the three different conditions we care about
        boolean validEnvironment = false;

        try {
            // The checks short-circuit in order. checkAvailability can throw when Bluetooth LE is
            // unsupported, and the catch turns that into false.
            if (StateManager.isLoggedIn(mContext) &&
                    StateManager.isBeaconNotificationEnabled(mContext) &&
                    beaconManager.checkAvailability()) {
                validEnvironment = true;
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }

        return validEnvironment;
    }

    /**
     * Cleans up listeners and services for the {@link BeaconService}
     */
    @Override
    public void onDestroy() {
        // Ends region monitoring, which would otherwise start ranging again on entering the
        // region, stops advertising, then stops ranging and unbinds from the shared manager.
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
        if (mBeaconTransmitter != null) {
            mBeaconTransmitter.stopAdvertising();
        }
        if (backgroundPowerSaver != null) {
            ((Application) mContext).unregisterActivityLifecycleCallbacks(backgroundPowerSaver);
        }
        stopBeaconScanning();
        super.onDestroy();
    }

    /**
     * Checks all of the prerequirements for an transmission. Currently, this requires that the user be
     * an Exhibitor, advertising must be enabled via the {@link CloudConfigFileManager}
     * and Bluetooth Low Energy advertising must be supported on the device. Should those conditions be true,
     * transmission will proceed. In addition, this must be an app environment that is valid for transmission.
     *
     * @param beaconManager The {@link BeaconManager} for checking app intefaces
     * @return true if we should transmit, false otherwise
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean checkTransmitPrerequisites(BeaconManager beaconManager) {
        boolean doTransmit = false;

        //Making sure we have an exhibitor
        if (StateManager.isCurrentUserAnExhibitor(mContext) &&
                CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.EXHIBITOR_ADVERTISING_ENABLED)) {
            //We also must have a valid environment
            if (!checkValidEnvironment(beaconManager)) {
                doTransmit = false;
            } else {
                //Now we have to make sure that we support bluetooth LE
                try {
                    // Any failure from the Bluetooth service, adapter or advertiser lookup counts
                    // as "cannot advertise".
                    BluetoothManager manager = (BluetoothManager)getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothLeAdvertiser advertiser = manager.getAdapter().getBluetoothLeAdvertiser();
                    // A null advertiser means the device cannot send Bluetooth LE advertisements.
                    if (advertiser == null) {
                        DDLog.e(TAG, "Bluetooth LE advertising is null, device probably isn't supported");
                        doTransmit = false;
                    } else {
                        doTransmit = true;
                    }
                } catch (Exception e) {
                    DDLog.e(TAG, "Bluetooth LE advertising unavailable");
                    doTransmit = false;
                }
            }
        } else {
            DDLog.d(TAG, "User should not transmit iBeacon signal");
            doTransmit = false;
        }

        return doTransmit;
    }
}
