/*
 * Draws a person as an oval in the event's primary colour, holding either a remote picture or up
 * to two white initials. Two full-size children are stacked, and after setData exactly one of them
 * is visible. The picture is loaded asynchronously by Picasso, and switching to initials cancels a
 * load still pending for the image view. The four-argument setData also makes a tap track a metric
 * and open that person's profile.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.User;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * Round picture of a person, or their initials when there is no picture.
 */
public class CircularPersonView extends FrameLayout {

    private final ImageView mImage;
    private final TextView mInitials;

    public CircularPersonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularPersonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The oval in the primary colour is the background the white initials are drawn on.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(UIUtils.getPrimaryColor(context));
        setBackgroundDrawable(circle);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both children fill the frame and are stacked; setData hides one of them with GONE.
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mInitials = new TextView(context);
        mInitials.setTextColor(Color.WHITE);
        mInitials.setGravity(Gravity.CENTER);
        addView(mInitials, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Loads the picture through Picasso; with no url shows the initials of the name's first two words. */
    public void setData(String imageUrl, String name) {
        // isNotBlank treats null, empty and whitespace-only urls as no picture.
        boolean hasImage = StringUtils.isNotBlank(imageUrl);
        mImage.setVisibility(hasImage ? VISIBLE : GONE);
        mInitials.setVisibility(hasImage ? GONE : VISIBLE);
        if (hasImage) {
            // fit() waits until the view is measured and scales the picture to its size, so the
            // view needs a non-zero size to show anything.
            Picasso.with(getContext()).load(imageUrl).fit().centerCrop().into(mImage);
            return;
        }
        // Cancels a load still pending from an earlier url, so it cannot later fill the hidden
        // image view.
        Picasso.with(getContext()).cancelRequest(mImage);
        StringBuilder initials = new StringBuilder();
        // StringUtils.split drops empty tokens, so repeated spaces give no empty word and
        // charAt(0) is always valid; e.g. "mary  ann smith" gives "MA", and words after the second
        // are skipped.
        for (String word : StringUtils.split(name == null ? "" : name, " ")) {
            if (initials.length() < 2) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        mInitials.setText(initials);
    }

    public void setData(User user) {
        // The url is always null, so this form shows initials only; a user with neither name gives
        // " ", which splits into no words and leaves the text empty.
        setData(null, (user.getFirstName() == null ? "" : user.getFirstName()) + " " + (user.getLastName() == null ? "" : user.getLastName()));
    }

    /** Also opens the person's profile on a tap, after tracking the metric. */
    public void setData(String imageUrl, String name, final String userId, final Metric.Builder metricBuilder) {
        setData(imageUrl, name);
        // Each call replaces the previous click listener, so the view opens the profile of the
        // most recent userId.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The metric is optional; the profile opens either way.
                if (metricBuilder != null) {
                    metricBuilder.track();
                }
                getContext().startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, getContext()));
            }
        });
    }
}
