package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Button tinted with a given color that can show a progress indicator.
 */
public class ColoredButton extends FrameLayout {

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(String text, int color, OnClickListener listener) {
    }

    public void setText(String text) {
    }

    public void showProgress() {
    }

    public void hideProgress() {
    }
}
