/*
 * Shows agenda sessions read from a database cursor as a list card. setup turns each cursor row
 * into an Item, tints the add and added icons with the app's primary colour, and passes the list
 * to the base card. Rows are built and bound by AgendaCursorAdapter's static methods, reusing
 * those two drawables for every row. No impression event is sent.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.TrackerConstants;
import me.welretor.api.model.v2.Item;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.util.UIUtils;

public class AgendaCardView extends ListCardView<Item> {
    private Drawable mAddDrawable;
    private Drawable mAddedDrawable;

    public AgendaCardView(Context context) {
        this(context, null, 0);
    }

    public AgendaCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgendaCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(@NonNull Cursor agendaItemsCursor, @TrackerConstants.TrackerConstant String viewTrackerConstant) {
        List<Item> sessions = new ArrayList<Item>();
        // moveToFirst returns false on an empty cursor, which leaves the list empty and keeps the
        // card hidden. The cursor is read to its end and is not closed here.
        if(agendaItemsCursor.moveToFirst()) {
            do {
                Item item = new Item(agendaItemsCursor, true);
                sessions.add(item);
            } while(agendaItemsCursor.moveToNext());
        }

        // Both drawables must exist before setData, because setData builds the rows at once and
        // createRowView binds them.
        int primaryColor = UIUtils.getPrimaryColor(mContext);
        mAddDrawable = UIUtils.colorImageDrawablesAndMutate(R.drawable.add_to_agenda, mContext, primaryColor);
        mAddedDrawable = UIUtils.colorImageDrawablesAndMutate(R.drawable.added_to_agenda, mContext, primaryColor);

        setData(sessions, viewTrackerConstant);
    }

    @Override
    public View createRowView(Item obj, int pos) {
        // The row is created without a parent and attached later by the base card.
        View view = AgendaCursorAdapter.newView(mContext, null);
        AgendaCursorAdapter.bindView(mContext, view, obj, true, mAddDrawable, mAddedDrawable);

        return view;
    }

    @Override
    public void trackCardImpression() {
        // no impression tracking for this card
    }
}
