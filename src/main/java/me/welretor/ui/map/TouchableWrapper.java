package me.welretor.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Wraps the map to report touches on it. Compile-only for now.
 */
public class TouchableWrapper extends FrameLayout {

    public interface MapTouchCallback {
        void onMapTouch();
    }

    public TouchableWrapper(Context context) {
        super(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMapTouchCallback(MapTouchCallback mapTouchCallback) {
    }
}
