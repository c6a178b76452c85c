package me.welretor;

import android.app.Application;
import android.content.Context;
import android.location.Location;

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

public class WelreTorApplication extends Application {

    private static WelreTorApplication sInstance;

    private ObjectGraph mObjectGraph;
    private boolean mEventChanged;
    private final ApiDoNotCallManager mApiDoNotCallManager = new ApiDoNotCallManager();
    private boolean mPushToTwitter;
    private boolean mPushToLinkedIn;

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
        }
    }

    public void syncLeads() {
    }

    public static void onAppReturnedToForeground() {
        Metric.Builder.create().setMetricType(1).setIdentifier("startsession").track();
    }

    public static void onAppInBackground() {
        Metric.Builder.create().setMetricType(2).setIdentifier("endsession").build().trackForceSync(sInstance);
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

    public void activateLocator(Context context, Object listener) {
    }

    public void deactivateLocator() {
    }

    public Location getLastKnownLocation() {
        return null;
    }
}
