/*
 * The session manager is created lazily on the first connect or disconnect and bound to the
 * hosting context, which must be an Activity. When it reports a new Facebook user id, that id is
 * saved through BaseSocialProvider. The returned user then replaces the application's user and
 * redraws this button. updateSession and clearSession do nothing until that first use.
 */
package me.welretor.ui.user.profilev2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.TrackerConstants;
import me.welretor.api.model.v2.User;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.FacebookSessionManager;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.phone.WebsiteFragmentActivity;

/**
 * Facebook button of a profile: connects and disconnects through a FacebookSessionManager, whose
 * new Facebook user id is saved on the user as "FacebookUserId"; opens the user's Facebook page
 * for another user. The hosting activity hands its results on through updateSession.
 */
public class FacebookSocialButton extends BaseSocialButton {

    /**
     * Null until getSessionManager first runs; updateSession and clearSession check for that.
     */
    private FacebookSessionManager mFacebookSM;

    public FacebookSocialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isConnected() {
        return mUser.isOAuthConnectedToFacebook();
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.facebook_selector;
    }

    @Override
    public String getUserId() {
        return mUser.getFacebookUserId();
    }

    @Override
    public void viewProfile() {
        mContext.startActivity(WebsiteFragmentActivity.createIntent(mContext, "https://www.facebook.com/" + getUserId()));
    }

    @Override
    public void connectAccount() {
        getSessionManager().openSessionForRead();
    }

    @Override
    public void disconnectAccount() {
        getSessionManager().closeSession(true);
    }

    @Override
    public String getNetworkTrackerConstant() {
        return TrackerConstants.FACEBOOK_METADATA_KEY;
    }

    /**
     * Called from the hosting activity's onActivityResult, so the session manager sees the login
     * result.
     */
    public void updateSession(int requestCode, int resultCode, Intent data) {
        if (mFacebookSM != null) {
            mFacebookSM.updateSessionData(requestCode, resultCode, data);
        }
    }

    public void clearSession() {
        if (mFacebookSM != null) {
            mFacebookSM.clearFacebookSM();
        }
    }

    private FacebookSessionManager getSessionManager() {
        // Built once and reused, so updateSession and clearSession reach the same manager that
        // started the login.
        if (mFacebookSM == null) {
            mFacebookSM = new FacebookSessionManager((Activity) mContext, new FacebookSessionManager.FacebookCallback() {
                // UI state changes are ignored; the button redraws only after the user update
                // returns.
                public void updateUIState(FacebookSessionManager.FacebookState state) {
                }

                public void updateFacebookUserId(String facebookUserId) {
                    new BaseSocialProvider().updateUser("FacebookUserId", facebookUserId, mContext, new UpdateUserCallback() {
                        @Override
                        public void userUpdated(User user) {
                            // A null user leaves both the application's user and the button as
                            // they were.
                            if (user != null) {
                                WelreTorApplication.getInstance().updateUser(user);
                                setup(user, TrackerConstants.PROFILE);
                            }
                        }
                    });
                }
            });
        }
        return mFacebookSM;
    }
}
