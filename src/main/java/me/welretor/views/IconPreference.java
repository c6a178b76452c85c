package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A Preference that shows the icon given by setPrefIcon beside its title.
 */
public class IconPreference extends Preference {

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPrefIcon(Drawable drawable) {
        // Passes straight to Preference.setIcon, so a later call replaces the icon shown.
        setIcon(drawable);
    }
}
