/*
 * Provides an image button for one social network on a user profile; subclasses supply the icon,
 * the user id, the connection state and the connect, disconnect and view actions. Calling setup
 * stores the user and the tracking view name, sets the icon, then runs updateView. That method
 * hides the button when there is no user or the cloud config social-network setting lacks
 * "FacebookPlugin". For the signed-in user, the button shows full opacity when connected and half
 * opacity when not, and a tap either disconnects or connects. For another user, a tap opens that
 * user's profile on the network, provided the user id is not blank. Visibility is mirrored onto
 * the parent view.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import me.welretor.analytics.Metric;
import me.welretor.analytics.TrackerConstants;
import me.welretor.api.model.v2.User;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseSocialButton extends ImageButton {

    protected User mUser;
    protected Context mContext;
    /**
     * Set only by setup; all metrics send it as the "view" metadata.
     */
    @TrackerConstants.TrackerConstant
    private String mViewTrackerConstant;

    public BaseSocialButton(Context context) {
        this(context, null, 0);
    }

    public BaseSocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSocialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setup(User user,@TrackerConstants.TrackerConstant String viewTrackerConstant) {
        mUser = user;
        mViewTrackerConstant = viewTrackerConstant;
        setImageResource(getDrawableRes());
        updateView();
    }

    protected void updateView() {
        // Without setup, mUser is null and the button stays hidden.
        if (mUser != null && socialNetworksEnabled()) {
            // Shown again first, since an earlier setup may have hidden it; the setups below hide it
            // where it does not apply.
            setVisibility(VISIBLE);
            if (Utils.isCurrentUser(mUser, mContext)) {
                currentUserSetup();
            } else {
                otherUserSetup();
            }
        } else {
            setVisibility(GONE);
        }
    }

    private boolean socialNetworksEnabled() {
        // A plain substring test, so a setting such as "FacebookPlugin,Other" enables the buttons.
        String sn = CloudConfigFileManager.getSetting(mContext, CloudConfigSetting.SOCIAL_NETWORKS);
        return sn.contains("FacebookPlugin");
    }

    private void currentUserSetup() {
        // In guest mode the button is hidden and no click handler is set.
        if (Utils.checkAndHandleGuestMode(mContext)) {
            setVisibility(GONE);
        } else {
            if (isConnected()) {
                setEnabled();
            } else {
                setDisabled();

            }
        }
    }

    private void otherUserSetup() {
        // A blank id from the subclass means this user has no account on the network, so the
        // button is hidden.
        if (StringUtils.isNotBlank(getUserId())) {
            // Only the full opacity from setEnabled matters here: its disconnect listener is
            // replaced by the profile listener set just below.
            setEnabled();
            trackSocialButtonImpression();
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    viewProfile();
                    // mUser is non-null on this path, so the tap metric can read its user id.
                    trackSocialButtonTap();
                }
            });
        } else {
            setVisibility(GONE);
        }
    }

    /** The button shows and hides with the word under it: both are in the button's parent. */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (getParent() instanceof View) {
            ((View) getParent()).setVisibility(visibility);
        }
    }

    /**
     * Decides, for the signed-in user only, between the enabled and disabled look.
     */
    public abstract boolean isConnected();

    public abstract int getDrawableRes();

    public abstract String getUserId();

    public abstract void viewProfile();

    public abstract void connectAccount();

    public abstract void disconnectAccount();

    @TrackerConstants.TrackerConstant
    public abstract String getNetworkTrackerConstant();

    /**
     * The connected state: full opacity, and a tap disconnects the account.
     */
    public void setEnabled() {
        setAlpha(1.0f);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                disconnectAccount();
            }
        });
    }

    /**
     * The not-connected state: half opacity, and a tap starts connecting.
     */
    public void setDisabled() {
        setAlpha(0.5f);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                connectAccount();
                // Recorded as soon as connectAccount returns.
                trackAddSocialNetwork();
            }
        });
    }

    private void trackAddSocialNetwork() {

        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .addMetadata("view", mViewTrackerConstant)
                .addMetadata("network", getNetworkTrackerConstant())
                .setIdentifier("addsocialnetworktoprofilesuccess")
                .track();


    }

    private void trackSocialButtonImpression() {
        // Fires each time another user's button is set up with a non-blank id.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_IMPRESSION)
                .addMetadata("view", mViewTrackerConstant)
                .addMetadata("network", getNetworkTrackerConstant())
                .setIdentifier("profilesocialnetworkbutton")
                .track();
    }

    private void trackSocialButtonTap() {

        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .addMetadata("view", mViewTrackerConstant)
                .addMetadata("network", getNetworkTrackerConstant())
                .addMetadata("userid", mUser.getUserId())
                .setIdentifier("socialnetworkbutton")
                .track();
    }
}
