package me.welretor.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map to report touches on it: each touch that goes down on the map reaches the
 * callback, and then the map.
 */
public class TouchableWrapper extends FrameLayout {

    public interface MapTouchCallback {
        void onMapTouch();
    }

    private MapTouchCallback mMapTouchCallback;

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
        mMapTouchCallback = mapTouchCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN triggers the callback, so a drag or pinch reports once, not once per
        // move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mMapTouchCallback != null) {
            mMapTouchCallback.onMapTouch();
        }
        // The event is always passed on after the callback, so the map still handles the gesture.
        return super.dispatchTouchEvent(event);
    }
}
