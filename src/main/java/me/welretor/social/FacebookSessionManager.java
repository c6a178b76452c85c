package me.welretor.social;

import android.app.Activity;
import android.content.Intent;

/**
 * Facebook session handling for posting and account linking. Compile-only for now.
 */
public class FacebookSessionManager {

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

    public FacebookSessionManager(Activity activity, FacebookCallback callback) {
    }

    public void updateSessionData(int requestCode, int resultCode, Intent data) {
    }

    public void openSessionForPublish() {
    }

    public void openSessionForRead() {
    }

    public void closeSession(boolean clearToken) {
    }

    public void clearFacebookSM() {
    }
}
