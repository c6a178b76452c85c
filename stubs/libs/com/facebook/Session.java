// Stand-in for the Facebook Android SDK's Session (the SDK is not rebuilt here): opening a session
// grants every permission asked for at once, with a locally made token and user id; no login
// screen and no Facebook server.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public enum SessionState {
        OPENED, CLOSED
    }

    private static Session sActiveSession;

    private final List<String> mPermissions = new ArrayList<>();
    private final List<StatusCallback> mCallbacks = new ArrayList<>();
    private SessionState mState = SessionState.CLOSED;
    private String mAccessToken;
    private String mUserId;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /** Opens (or widens) the active session with the permissions asked for and reports it. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        if (sActiveSession == null || !sActiveSession.isOpened()) {
            sActiveSession = new Session();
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
        close();
    }

    private void setState(SessionState state) {
        mState = state;
        for (StatusCallback callback : new ArrayList<>(mCallbacks)) {
            callback.call(this, state, null);
        }
    }
}
