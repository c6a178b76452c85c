/*
 * Supplies the Twitter specifics for the profile's social button base. Connection state and user
 * name are read from mUser, and viewProfile opens the Twitter page in the in-app website screen.
 * Connecting starts the OAuth web screen for a result. Disconnecting deletes the stored token and
 * then rebuilds the button from the user the server returns.
 */
package me.welretor.ui.user.profilev2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.WebOAuthActivity;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.TrackerConstants;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.phone.WebsiteFragmentActivity;

/**
 * Twitter button of a profile: connects through WebOAuthActivity (MODE 1; the hosting activity
 * gets the result under TWITTER_AUTHORIZATION), disconnects by deleting the token, and opens the
 * user's Twitter page for another user.
 */
public class TwitterSocialButton extends BaseSocialButton {

    /**
     * Request code for startActivityForResult; the result goes to the hosting activity's
     * onActivityResult, not to this view, so that activity has to recognise this value.
     */
    public static final int TWITTER_AUTHORIZATION = 1;

    public TwitterSocialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isConnected() {
        return mUser.isOAuthConnectedToTwitter();
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.twitter_selector;
    }

    @Override
    public String getUserId() {
        return mUser.getTwitterUserName();
    }

    @Override
    public void viewProfile() {
        mContext.startActivity(WebsiteFragmentActivity.createIntent(mContext, "https://twitter.com/" + getUserId()));
    }

    @Override
    public void connectAccount() {
        Intent intent = new Intent(mContext, WebOAuthActivity.class);
        // The cast below requires the button to be inflated with an Activity context; any other
        // Context throws ClassCastException.
        intent.putExtra("MODE", 1);
        ((Activity) mContext).startActivityForResult(intent, TWITTER_AUTHORIZATION);
    }

    @Override
    public void disconnectAccount() {
        BaseSocialProvider.deleteToken(mContext, OAuthPartner.TWITTER, new UpdateUserCallback() {
            @Override
            public void userUpdated(User user) {
                // The application's shared user is replaced first, then setup redraws this button
                // from the returned user, so isConnected now reflects the removed token.
                WelreTorApplication.getInstance().updateUser(user);
                setup(user, TrackerConstants.PROFILE);
            }
        });
    }

    @Override
    public String getNetworkTrackerConstant() {
        return TrackerConstants.TWITTER_METADATA_KEY;
    }
}
