/*
 * setData keeps the item id for updateBookmarkIcon, which can also be called on its own to refresh
 * the bookmark after the favourite state changes. Both methods look up the header's children by id
 * on each call, so they work only after those children have been inflated.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;

/**
 * Header of the booth panel on the map: the item's name, where its booth is, and whether the
 * user has bookmarked the item.
 */
public class MapsBoothHeaderView extends RelativeLayout {

    /**
     * A null id hides the bookmark icon.
     */
    private String mItemId;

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
        mItemId = itemId;
        ((TextView) findViewById(R.id.maps_booth_header_name)).setText(itemName);
        ((TextView) findViewById(R.id.maps_booth_header_location)).setText(getContext().getString(R.string.maps_booth_location, levelName, boothName));
        updateBookmarkIcon();
    }

    public void updateBookmarkIcon() {
        ImageView bookmark = (ImageView) findViewById(R.id.maps_booth_header_bookmark);
        bookmark.setVisibility(mItemId == null ? View.GONE : View.VISIBLE);
        // The icon follows the user context cache's favourite state for the item, read anew on
        // each call.
        bookmark.setImageResource(UserContextCacheImpl.getInstance().isFavorite(mItemId) ? R.drawable.added_to_agenda : R.drawable.add_to_agenda);
    }
}
