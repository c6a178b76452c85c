package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

/**
 * CursorAdapter that inserts a section separator row whenever the grouping column changes.
 */
public abstract class CursorSectionAdapter extends CursorAdapter {

    public CursorSectionAdapter(Context context, Cursor c, int sectionLayoutId, int groupingColumn, boolean sectionEnabled) {
        super(context, c, 0);
    }
}
