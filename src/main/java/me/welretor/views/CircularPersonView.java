package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.User;

/**
 * Round picture of a person, or their initials when there is no picture.
 */
public class CircularPersonView extends FrameLayout {

    public CircularPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularPersonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(String imageUrl, String name) {
    }

    public void setData(User user) {
    }

    public void setData(String imageUrl, String name, String userId, Metric.Builder metricBuilder) {
    }
}
