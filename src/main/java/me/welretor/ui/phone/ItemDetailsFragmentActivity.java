/*
 * onCreate queries the item synchronously by the id in the intent, shows its first row through
 * show, and closes the cursor in finally. show fills each field, and showText hides any view whose
 * text is blank, so absent data leaves no empty rows.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.Admin;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.itemlists.UtilCursor.IItemsQuery;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

/**
 * Details of one item: its picture, name, period (in the event's time zone), location and
 * description, read from the provider by the item's id.
 */
public class ItemDetailsFragmentActivity extends BaseFragmentActivity {

    private static final String EXTRA_ITEM_ID = "item_id";

    public static Intent createItemDetailsIntent(String itemId, Context context) {
        return new Intent(context, ItemDetailsFragmentActivity.class).putExtra(EXTRA_ITEM_ID, itemId);
    }

    /**
     * item_details replaces the base layout, so every view id used in show must be in it.
     */
    @Override
    protected int getLayoutToInflate() {
        return R.layout.item_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query runs on the main thread. With no row or a null cursor, only the name view gets
        // the "nothing here" text and the other views keep their layout state.
        Cursor cursor = getContentResolver().query(ItemTable.buildItemUri(getIntent().getStringExtra(EXTRA_ITEM_ID)),
                IItemsQuery.PROJECTION, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                show(cursor);
            } else {
                ((TextView) findViewById(R.id.item_details_name)).setText(R.string.nothing_here_);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void show(Cursor cursor) {
        String name = cursor.getString(IItemsQuery.NAME);
        setFlockActionBarTitle(name);
        ((TextView) findViewById(R.id.item_details_name)).setText(name);
        String period = null;
        // The period is only for items with timings. Otherwise it stays null and showText hides
        // the view.
        if (UtilCursor.hasTimigs(cursor)) {
            Admin event = CloudConfigFileManager.getEventConfig(this);
            // Start and end are epoch milliseconds. Without an event config, null is passed as the
            // zone and DateUtils decides what to use.
            period = DateUtils.getPeriod(new Date(cursor.getLong(IItemsQuery.START_DATE)),
                    new Date(cursor.getLong(IItemsQuery.END_DATE)), event == null ? null : event.getTimeZone());
        }
        showText(R.id.item_details_period, period);
        showText(R.id.item_details_location, cursor.getString(IItemsQuery.LOCATION));
        String description = cursor.getString(IItemsQuery.DESCRIPTION);
        // The description is HTML. A null description stays null, so showText hides the view
        // instead of rendering it.
        showText(R.id.item_details_description, description == null ? null : Html.fromHtml(description));
        ImageView image = (ImageView) findViewById(R.id.item_details_image);
        String imageUrl = cursor.getString(IItemsQuery.IMAGE_URL);
        // A blank URL hides the image and skips loading, so Picasso is never asked for an empty
        // URL.
        image.setVisibility(StringUtils.isBlank(imageUrl) ? View.GONE : View.VISIBLE);
        if (StringUtils.isNotBlank(imageUrl)) {
            Picasso.with(this).load(imageUrl).into(image);
        }
    }

    private void showText(int viewId, CharSequence text) {
        TextView view = (TextView) findViewById(viewId);
        // Blank covers null, empty and whitespace-only text, so a location of "  " is hidden too.
        view.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }
}
