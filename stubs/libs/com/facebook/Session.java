// Stand-in for the Facebook Android SDK's Session (the SDK is not rebuilt here): opening a session
// grants every permission asked for at once, with a locally made token and user id; no login
// screen and no Facebook server. As the SDK does, it keeps its token in the app's storage, from
// where openActiveSessionFromCache reopens it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * The SDK also has CREATED, OPENING and other states; here a session built with a cached token
     * still reads CLOSED until it is opened.
     */
    public enum SessionState {
        OPENED, CLOSED
    }

    private static final String CACHE = "com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY";
    private static Session sActiveSession;

    private SharedPreferences mCache;
    private final List<String> mPermissions = new ArrayList<>();
    private final List<StatusCallback> mCallbacks = new ArrayList<>();
    private SessionState mState = SessionState.CLOSED;
    private String mAccessToken;
    private String mUserId;

    /** A session with the token the app's storage keeps, if any. */
    public Session(Context context) {
        mCache = cache(context);
        mAccessToken = mCache.getString("token", null);
        mUserId = mCache.getString("userId", null);
        String permissions = mCache.getString("permissions", "");
        if (!permissions.isEmpty()) {
            mPermissions.addAll(Arrays.asList(permissions.split(",")));
        }
    }

    private static SharedPreferences cache(Context context) {
        return context.getApplicationContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /** Opens (or widens) the active session with the permissions asked for and reports it. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        if (sActiveSession == null || !sActiveSession.isOpened()) {
            sActiveSession = new Session(activity);
        }
        Session session = sActiveSession;
        session.addCallback(callback);
        for (String permission : permissions) {
            if (!session.mPermissions.contains(permission)) {
                session.mPermissions.add(permission);
            }
        }
        if (session.mAccessToken == null) {
            session.mAccessToken = UUID.randomUUID().toString();
            session.mUserId = String.valueOf(100000 + (UUID.randomUUID().hashCode() & 0xffff));
        }
        session.mCache = cache(activity);
        session.mCache.edit().putString("token", session.mAccessToken).putString("userId", session.mUserId)
                .putString("permissions", String.join(",", session.mPermissions)).apply();
        session.setState(SessionState.OPENED);
        return session;
    }

    /** Opens the session whose token the app's storage keeps and makes it active; null without one. */
    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Session(context);
        if (session.mAccessToken == null) {
            return null;
        }
        sActiveSession = session;
        session.setState(SessionState.OPENED);
        return session;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /** No login screen is ever started, so no result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public List<String> getPermissions() {
        return new ArrayList<>(mPermissions);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public void close() {
        setState(SessionState.CLOSED);
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mPermissions.clear();
        mCache.edit().clear().apply();
        close();
    }

    private void setState(SessionState state) {
        mState = state;
        // Callbacks run at once on the caller's thread, where the SDK posts them to a handler.
        for (StatusCallback callback : new ArrayList<>(mCallbacks)) {
            callback.call(this, state, null);
        }
    }
}
