package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Button tinted with a given color that can show a progress indicator.
 */
public class ColoredButton extends FrameLayout {

    private final TextView mText;
    private final ProgressBar mProgress;

    public ColoredButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoredButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 12dp in pixels: at a density of 2.0 this is 24.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(padding, padding, padding, padding);
        // The text sets the button's height; the progress bar is centred over it.
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The small style keeps the spinner within the text's height.
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The text on a background of the color; the listener gets the taps. */
    public void setData(String text, int color, OnClickListener listener) {
        setText(text);
        setBackgroundColor(color);
        setOnClickListener(listener);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    /** Swaps the text for the progress bar; taps are ignored until hideProgress. */
    public void showProgress() {
        // INVISIBLE rather than GONE keeps the text's space, so the button does not shrink while
        // progress shows.
        mText.setVisibility(INVISIBLE);
        mProgress.setVisibility(VISIBLE);
        setEnabled(false);
    }

    public void hideProgress() {
        mProgress.setVisibility(GONE);
        // The button accepts taps again.
        mText.setVisibility(VISIBLE);
        setEnabled(true);
    }
}
