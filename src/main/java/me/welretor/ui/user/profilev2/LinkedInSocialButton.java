/*
 * Connecting starts WebOAuthActivity for a result, so mContext must be an Activity. The returned
 * user is shown by the hosting activity's onActivityResult, not here. Disconnecting deletes the
 * LinkedIn token through BaseSocialProvider, then stores and shows the user that the callback
 * returns.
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
 * LinkedIn button of a profile: connects through WebOAuthActivity (MODE 3; the hosting activity
 * gets the result under LINKED_IN_AUTHORIZATION), disconnects by deleting the token, and opens the
 * user's LinkedIn page for another user.
 */
public class LinkedInSocialButton extends BaseSocialButton {

    /**
     * The hosting activity compares this request code in onActivityResult, so it must differ from
     * the other buttons' request codes.
     */
    public static final int LINKED_IN_AUTHORIZATION = 3;

    public LinkedInSocialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isConnected() {
        return mUser.isOAuthConnectedToLinkedIn();
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.linkedin_selector;
    }

    @Override
    public String getUserId() {
        return mUser.getLinkedInUserId();
    }

    @Override
    public void viewProfile() {
        mContext.startActivity(WebsiteFragmentActivity.createIntent(mContext, "https://www.linkedin.com/in/" + getUserId()));
    }

    @Override
    public void connectAccount() {
        Intent intent = new Intent(mContext, WebOAuthActivity.class);
        intent.putExtra("MODE", 3);
        ((Activity) mContext).startActivityForResult(intent, LINKED_IN_AUTHORIZATION);
    }

    @Override
    public void disconnectAccount() {
        // The callback's user becomes the application's user and redraws this button, so the
        // button shows as disconnected after the token is deleted.
        BaseSocialProvider.deleteToken(mContext, OAuthPartner.LINKEDIN, new UpdateUserCallback() {
            @Override
            public void userUpdated(User user) {
                WelreTorApplication.getInstance().updateUser(user);
                setup(user, TrackerConstants.PROFILE);
            }
        });
    }

    @Override
    public String getNetworkTrackerConstant() {
        return TrackerConstants.LINKEDIN_METADATA_KEY;
    }
}
