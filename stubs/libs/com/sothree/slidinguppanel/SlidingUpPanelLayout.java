// Stand-in for AndroidSlidingUpPanel 2.x (not served by Maven): a FrameLayout that keeps the panel state and
// tells its listener of each move as the real panel does when its slide ends; no drawing of the slide.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingUpPanelLayout extends FrameLayout {
    private enum State { EXPANDED, COLLAPSED, ANCHORED, HIDDEN }

    private State mState = State.COLLAPSED;
    private PanelSlideListener mListener;
    private float mAnchorPoint = 1f;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnchorPoint(float anchorPoint) {
        mAnchorPoint = anchorPoint;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    /**
     * These setters are ignored here; in the library they set overlay mode, collapsed height, drag
     * handle, drag touch passing and covered fade color.
     */
    public void setOverlayed(boolean overlayed) {
    }

    public void setPanelHeight(int height) {
    }

    public void setDragView(View dragView) {
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
    }

    public void setCoveredFadeColor(int color) {
    }

    public boolean isPanelAnchored() {
        return mState == State.ANCHORED;
    }

    public boolean isPanelExpanded() {
        return mState == State.EXPANDED;
    }

    public boolean isPanelHidden() {
        return mState == State.HIDDEN;
    }

    public void expandPanel() {
        setState(State.EXPANDED);
    }

    public void anchorPanel() {
        setState(State.ANCHORED);
    }

    public void collapsePanel() {
        setState(State.COLLAPSED);
    }

    public void hidePanel() {
        setState(State.HIDDEN);
    }

    // Settles at once and reports the new state as the real panel does when its slide ends.
    private void setState(State state) {
        if (mState == state) return;
        mState = state;
        if (mListener == null) return;
        View panel = getChildCount() > 1 ? getChildAt(1) : this;
        float[] offsets = {1f, 0f, mAnchorPoint, -1f};
        mListener.onPanelSlide(panel, offsets[state.ordinal()]);
        switch (state) {
            case EXPANDED: mListener.onPanelExpanded(panel); break;
            case COLLAPSED: mListener.onPanelCollapsed(panel); break;
            case ANCHORED: mListener.onPanelAnchored(panel); break;
            case HIDDEN: mListener.onPanelHidden(panel); break;
        }
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
        void onPanelCollapsed(View panel);
        void onPanelExpanded(View panel);
        void onPanelAnchored(View panel);
        void onPanelHidden(View panel);
    }
}
