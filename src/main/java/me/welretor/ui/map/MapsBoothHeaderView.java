package me.welretor.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Header of the booth panel on the map. Compile-only for now.
 */
public class MapsBoothHeaderView extends RelativeLayout {

    public MapsBoothHeaderView(Context context) {
        super(context);
    }

    public MapsBoothHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapsBoothHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(String itemName, String levelName, String boothName, String itemId) {
    }

    public void updateBookmarkIcon() {
    }
}
