package me.welretor.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;

/**
 * Facebook session handling for posting and account linking, over the Facebook SDK's active
 * session. The open screens' managers hear how a publish ended.
 */
public class FacebookSessionManager {

    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile");
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * This holds every manager from construction until clearFacebookSM, so the static publish
     * reaches every open screen. It is only touched under its own lock.
     */
    private static final List<FacebookSessionManager> sManagers = new ArrayList<>();

    public interface FacebookCallback {
        void updateUIState(FacebookState state);

        void updateFacebookUserId(String facebookUserId);
    }

    public enum FacebookState {
        PUBLISH_PERM_GRANTED,
        POST_TO_FACEBOOK_SUCCESS,
        ERROR_CLEAR_TOKEN,
        POST_TO_FACEBOOK_ERROR
    }

    private final Activity mActivity;
    private FacebookCallback mCallback;

    /** An opened session tells its user id; one that may publish also says so. */
    private final Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, Session.SessionState state, Exception exception) {
            // The null check ignores callbacks after clearFacebookSM. States of an unopened
            // session report nothing.
            if (mCallback != null && session.isOpened()) {
                mCallback.updateFacebookUserId(session.getUserId());
                // Every publish permission must be granted, not just one.
                if (session.getPermissions().containsAll(PUBLISH_PERMISSIONS)) {
                    mCallback.updateUIState(FacebookState.PUBLISH_PERM_GRANTED);
                }
            }
        }
    };

    public FacebookSessionManager(Activity activity, FacebookCallback callback) {
        mActivity = activity;
        mCallback = callback;
        synchronized (sManagers) {
            sManagers.add(this);
        }
        // After the app's process starts again the SDK holds no session: the stored one is reopened.
        if (Session.getActiveSession() == null) {
            // The session is reopened without UI and without mStatusCallback, so this opening
            // reports nothing to the screen.
            Session.openActiveSessionFromCache(activity);
        }
    }

    public void updateSessionData(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // This must be called from the activity's onActivityResult, or a login started by
            // openSessionFor... never completes.
            session.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    public void openSessionForPublish() {
        // The true flag allows the login UI to show.
        Session.openActiveSession(mActivity, true, PUBLISH_PERMISSIONS, mStatusCallback);
    }

    public void openSessionForRead() {
        Session.openActiveSession(mActivity, true, READ_PERMISSIONS, mStatusCallback);
    }

    /** Closing with clearToken forgets the token, and with it the user's Facebook id. */
    public void closeSession(boolean clearToken) {
        Session session = Session.getActiveSession();
        if (clearToken) {
            // The user's Facebook link outlives the session (an app restart leaves none open).
            if (session != null) {
                session.closeAndClearTokenInformation();
            }
            if (mCallback != null) {
                mCallback.updateFacebookUserId(null);
            }
        } else if (session != null) {
            session.close();
        }
    }

    /** Called when the screen goes: this manager hears nothing more. */
    public void clearFacebookSM() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(mStatusCallback);
        }
        // A publish result already posted to the main thread also skips this manager, because it
        // checks mCallback.
        mCallback = null;
        synchronized (sManagers) {
            sManagers.remove(this);
        }
    }

    /**
     * Publishes the message (and photo) with the active session and tells the open screens how it
     * ended, on the main thread. A session that may not publish has a token to clear.
     */
    public static void publish(final Context context, String message, byte[] photo) {
        Session session = Session.getActiveSession();
        // This blocks until the request ends, so publish must not be called on the main thread.
        String error = new Request(session, message, photo).executeAndWait();
        final List<FacebookState> states = new ArrayList<>();
        if (error == null) {
            states.add(FacebookState.POST_TO_FACEBOOK_SUCCESS);
        } else {
            // ERROR_CLEAR_TOKEN goes only with an open session and comes before
            // POST_TO_FACEBOOK_ERROR. Every manager gets the states in list order.
            if (session != null && session.isOpened()) {
                states.add(FacebookState.ERROR_CLEAR_TOKEN);
            }
            states.add(FacebookState.POST_TO_FACEBOOK_ERROR);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<FacebookSessionManager> managers;
                synchronized (sManagers) {
                    // A copy, so callbacks can create or clear managers without changing the list
                    // being walked.
                    managers = new ArrayList<>(sManagers);
                }
                for (FacebookState state : states) {
                    for (FacebookSessionManager manager : managers) {
                        if (manager.mCallback != null) {
                            manager.mCallback.updateUIState(state);
                        }
                    }
                }
                // A live post screen turns posting off and tells the user; with none, it is done here.
                if (states.contains(FacebookState.POST_TO_FACEBOOK_ERROR) && StateManager.isPushToFacebook(context)) {
                    StateManager.setPushToFacebook(context, false);
                    Toast.makeText(context, R.string.post_failed_facebook, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
