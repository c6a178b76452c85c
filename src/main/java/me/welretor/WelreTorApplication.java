package me.welretor;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;
import me.welretor.analytics.DDTrackerService;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.User;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.events.ApiSyncEvent;
import me.welretor.events.ApiSyncStatus;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;
import de.greenrobot.event.EventBus;
import android.content.ContentValues;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;

public class WelreTorApplication extends Application {

    private static WelreTorApplication sInstance;

    private ObjectGraph mObjectGraph;
    private boolean mEventChanged;
    private final ApiDoNotCallManager mApiDoNotCallManager = new ApiDoNotCallManager();
    private boolean mPushToTwitter;
    private boolean mPushToLinkedIn;
    private Location mLastFix;

    /** Keeps the newest fix of the enabled providers while the locator is active. */
    private final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            mLastFix = location;
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    @Module(injects = {DDTrackerService.class, AgendaCursorAdapter.class, ApiJobManager.class}, library = true)
    static class AppModule {
        private final Context mContext;

        AppModule(Context context) {
            mContext = context;
        }

        @Provides
        @Singleton
        ApiJobManager provideApiJobManager() {
            return new ApiJobManager(mContext);
        }
    }

    /**
     * Endpoints the server asked not to be called again until a given time.
     */
    public static class ApiDoNotCallManager {
        private final Map<String, Long> mDoNotCallUntil = new HashMap<>();

        public synchronized void addDoNotCall(String endPoint, long backoffTime) {
            mDoNotCallUntil.put(endPoint, System.currentTimeMillis() + backoffTime);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mObjectGraph = ObjectGraph.create(new AppModule(this));
    }

    public static WelreTorApplication getInstance() {
        return sInstance;
    }

    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }

    public void inject(Object object) {
        mObjectGraph.inject(object);
    }

    public ApiDoNotCallManager getApiDoNotCallManager() {
        return mApiDoNotCallManager;
    }

    public void setLoggedIn(Context context, User user, String passwordToken) {
        StateManager.setUser(context, user);
        StateManager.keepPasswordToken(context, passwordToken);
    }

    public void setEventChnaged(boolean eventChanged) {
        mEventChanged = eventChanged;
    }

    /**
     * Sets up the per-event state; when the event changed, what the last event cached is dropped.
     */
    public void initialize() {
        if (mEventChanged) {
            UserContextCacheImpl.getInstance().clear();
            getContentResolver().delete(NotificationsTable.CONTENT_URI, null, null);
        }
    }

    /**
     * Sends the current user's unsynced leads to the server and stores its answer: each lead's
     * server id and matched user, marked synced, and the user's leads in this event not yet on the
     * device. The sticky ApiSyncEvent tells where the sync stands; when the server can't be reached
     * the leads stay unsynced, stamped with the time of the failed try, for the next sync.
     */
    public void syncLeads() {
        String userId = StateManager.getUserId(this);
        if (userId == null) {
            return;
        }
        EventBus.getDefault().postSticky(new ApiSyncEvent(ApiSyncStatus.SYNCING));
        final List<Lead> leads = new ArrayList<>();
        Cursor cursor = getContentResolver().query(LeadsTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION,
                LeadsTable.CAPTURER_ID + " = ? AND " + LeadsTable.SYNCED + " = 0", new String[]{userId}, LeadsTable.TRY_NEXT_STAMP);
        try {
            while (cursor.moveToNext()) {
                leads.add(new Lead(cursor));
            }
        } finally {
            cursor.close();
        }
        ServerApi.syncLeads(leads, new NetworkRequestCallBack<List<Lead>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Lead>> result) {
                for (Lead lead : result.getValue()) {
                    lead.setSynced(true);
                    ContentValues values = LeadsTable.toContentValues(lead);
                    if (getContentResolver().update(LeadsTable.CONTENT_URI, values, LeadsTable.selection(lead),
                            LeadsTable.selectionArgs(lead)) == 0) {
                        getContentResolver().insert(LeadsTable.CONTENT_URI, values);
                    }
                }
                EventBus.getDefault().postSticky(new ApiSyncEvent(ApiSyncStatus.NOTHING_TO_SYNC));
            }

            @Override
            protected void handleServerError(ResponseException error) {
                keepLeadsForNextSync(leads);
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                keepLeadsForNextSync(leads);
            }
        });
    }

    private void keepLeadsForNextSync(List<Lead> leads) {
        ContentValues values = new ContentValues();
        values.put(LeadsTable.TRY_NEXT_STAMP, System.currentTimeMillis());
        for (Lead lead : leads) {
            getContentResolver().update(LeadsTable.CONTENT_URI, values, LeadsTable.selection(lead), LeadsTable.selectionArgs(lead));
        }
        EventBus.getDefault().postSticky(new ApiSyncEvent(ApiSyncStatus.NO_NETWORK));
    }

    public static void onAppReturnedToForeground() {
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_START_SESSION).setIdentifier("startsession").track();
    }

    public static void onAppInBackground() {
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_END_SESSION).setIdentifier("endsession").build().trackForceSync(sInstance);
    }

    public void updateUser(User user) {
        StateManager.setUser(this, user);
    }

    public boolean isToPushToFacebook() {
        return StateManager.isPushToFacebook(this);
    }

    public void setPushToFacebook(boolean push) {
        StateManager.setPushToFacebook(this, push);
    }

    public boolean isToPushToTwitter() {
        return mPushToTwitter;
    }

    public void setPushToTwitter(boolean push) {
        mPushToTwitter = push;
    }

    public boolean isPushToLinkedIn() {
        return mPushToLinkedIn;
    }

    public void setPushToLinkedIn(boolean push) {
        mPushToLinkedIn = push;
    }

    /** Asks the enabled providers for location updates; without the permission nothing is asked. */
    public void activateLocator(Context context, Object listener) {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 60000, 50, mLocationListener);
            }
        } catch (SecurityException e) {
            DDLog.w(DDLog.DEFAULT_TAG, "No location permission: " + e.getMessage());
        }
    }

    public void deactivateLocator() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(mLocationListener);
    }

    /** The newest fix, else the newest last known location of the providers, else null. */
    public Location getLastKnownLocation() {
        if (mLastFix != null) {
            return mLastFix;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            DDLog.w(DDLog.DEFAULT_TAG, "No location permission: " + e.getMessage());
        }
        return newest;
    }
}
