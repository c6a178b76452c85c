/*
 * Stateless static helpers used across the screens. They show and hide the soft keyboard and
 * resolve the event's branding colour from StateManager, falling back to a colour resource. From
 * that colour they derive tinted drawables and pressed-state backgrounds. They also enable layout
 * change animations and build the pair of half-turn rotations that flip a view between its normal
 * and upside-down positions.
 */
package me.welretor.ui.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import me.welretor.R;
import me.welretor.StateManager;

/**
 * Branding colours, keyboard and small view helpers.
 */
public class UIUtils {

    /**
     * Length of each half-turn rotation, in milliseconds.
     */
    private static final int ROTATION_DURATION_MS = 200;

    public static void hideKeyboard(Context context) {
        // Only an Activity has a focused view to take a window token from; any other context
        // leaves the keyboard as it is.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused there is no window token, so the call is skipped.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus is requested first so the input method attaches to this field before it is asked
        // to show.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The event's branding colour, or the default action bar colour. */
    public static int getPrimaryColor(Context context) {
        return getCustomColor(StateManager.getPrimaryColor(context), R.color.action_bar_background, context);
    }

    /** Half-transparent primary colour, e.g. for pressed states. */
    public static int getMediumOpacityPrimaryColor(Context context) {
        int color = getPrimaryColor(context);
        // Keeps the RGB channels and sets alpha to 0x80 (128 of 255), e.g. 0xFF3366CC becomes
        // 0x803366CC.
        return Color.argb(0x80, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Parses a colour string such as "#RRGGBB"; a blank or bad one gives the colour resource. */
    public static int getCustomColor(String colour, int defaultColorRes, Context context) {
        // Null or blank strings skip parsing; trimming lets padded values such as " 3366CC " still
        // parse.
        if (colour != null && colour.trim().length() > 0) {
            String c = colour.trim();
            try {
                // A missing # is added, so "3366CC" and "#3366CC" give the same colour; anything
                // parseColor rejects throws and ends at the resource colour.
                return Color.parseColor(c.startsWith("#") ? c : "#" + c);
            } catch (IllegalArgumentException e) {
                // falls through to the default
            }
        }
        return ContextCompat.getColor(context, defaultColorRes);
    }

    /** A copy of the drawable tinted with the colour. */
    public static Drawable colorImageDrawablesAndMutate(int drawableRes, Context context, int color) {
        // mutate gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        // SRC_IN keeps the drawable's shape (its alpha) and fills it with the colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Drawable getStateListDrawable(int pressedColor, int color) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // The empty state set matches every state and StateListDrawable uses the first match, so
        // this default has to come after the pressed entry.
        states.addState(new int[]{}, new ColorDrawable(color));
        return states;
    }

    public static void setAnimateLayoutTransitionChanges(ViewGroup viewGroup) {
        LayoutTransition transition = new LayoutTransition();
        // CHANGING is off by default in LayoutTransition; enabling it also animates the size and
        // position changes of children, not only their appearing and disappearing.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        viewGroup.setLayoutTransition(transition);
    }

    public static Animation getNormalToInvertedRotationAnimation() {
        return rotation(0f, 180f);
    }

    public static Animation getInvertedToNormalRotationAnimation() {
        // Runs from 180 to 360 rather than back to 0, so the view keeps turning in the same
        // direction.
        return rotation(180f, 360f);
    }

    private static Animation rotation(float from, float to) {
        // The pivot is at half the view's width and half its height, i.e. its centre.
        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ROTATION_DURATION_MS);
        // fillAfter keeps the final angle after the animation ends; without it the view would snap
        // back to 0.
        animation.setFillAfter(true);
        return animation;
    }
}
