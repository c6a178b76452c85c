/*
 * Passes the three-argument constructor straight to CardView and adds no behaviour of its own.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * Base of the profile cards.
 */
public class BaseCardView extends CardView {

    public BaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
