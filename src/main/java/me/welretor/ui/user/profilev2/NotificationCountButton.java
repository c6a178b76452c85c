/*
 * Shows a notification bell that switches to an unread count when there are unread notifications;
 * tapping it opens the notifications screen. The constructors inflate the child views and attach
 * the tap handler through init. Calling setup later stores the count and the tracking view name
 * and redraws. Each redraw with a nonzero count also records an impression metric.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.analytics.TrackerConstants;
import me.welretor.notifications.NotificationFragmentActivity;

public class NotificationCountButton extends LinearLayout {

    private TextView mText;
    private ImageView mImage;
    private Context mContext;
    /**
     * Starts at zero, so the first redraw in init shows the bell.
     */
    private int mUnreadCount = 0;
    @TrackerConstants.TrackerConstant
    private String mViewTrackerConstant;

    public NotificationCountButton(final Context context, final AttributeSet attrs,
                                   final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NotificationCountButton(final Context context) {
        this(context, null, 0);
    }

    public NotificationCountButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(final Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // The children are attached to this layout, so the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.notification_count_button, this, true);
        mText = (TextView) findViewById(R.id.notification_count_count);
        mImage = (ImageView) findViewById(R.id.notification_count_imageview);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // mViewTrackerConstant stays null until setup runs, so a tap before then sends no
                // view name in the metric.
                mContext.startActivity(
                        NotificationFragmentActivity.createIntent(mContext));
                trackNotificationButtonTap();
            }
        });
        updateViews();
    }

    public void setup(final int count, @TrackerConstants.TrackerConstant String viewTrackerConstant) {
        mUnreadCount = count;
        mViewTrackerConstant = viewTrackerConstant;
        updateViews();
    }

    private void updateViews() {
        // Zero shows the bell only. Clearing the text keeps an old count from reappearing if the
        // text view is made visible again.
        if (mUnreadCount == 0) {
            mImage.setVisibility(View.VISIBLE);
            mText.setVisibility(View.GONE);
            mText.setText(null);
        } else {
            // Counts above 99 show "99+" at 14dip to fit; a later count of 99 or less is shown at
            // the layout's 20sp again.
            if (mUnreadCount > 99) {
                mText.setText("99+");
                mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            } else {
                // Appending to "" turns the count into its decimal text, so 42 shows "42".
                mText.setText("" + mUnreadCount);
                mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            }
            mImage.setVisibility(View.GONE);
            mText.setVisibility(View.VISIBLE);
            // Fires on every nonzero redraw, including repeated setup calls with the same count.
            trackNotificationCountImpression();
        }
    }

    private void trackNotificationButtonTap() {
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .addMetadata("view", mViewTrackerConstant)
                .setIdentifier("notificationsbutton")
                .track();

    }

    private void trackNotificationCountImpression() {

        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_IMPRESSION)
                .setIdentifier("notificationbell")
                .addMetadata("numrows", mUnreadCount)
                .track();
    }

}
