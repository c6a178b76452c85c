package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * CursorAdapter that inserts a section separator row whenever the grouping column changes. The
 * section is the first letter of that column (upper case; "#" when it is empty), so an
 * alphabetical list gets one separator per letter. List positions are mapped to cursor rows, so
 * getItem, getItemId and clicks reach the right row; separators are not enabled.
 */
public abstract class CursorSectionAdapter extends CursorAdapter {

    private static final int TYPE_ROW = 0;
    private static final int TYPE_SECTION = 1;

    private final int mSectionLayoutId;
    private final int mGroupingColumn;
    private final boolean mSectionEnabled;
    private final LayoutInflater mInflater;
    /** For each list position, the cursor row, or -1 for a separator. */
    private final List<Integer> mRows = new ArrayList<Integer>();
    private final List<String> mTitles = new ArrayList<String>();

    public CursorSectionAdapter(Context context, Cursor c, int sectionLayoutId, int groupingColumn, boolean sectionEnabled) {
        // Flags 0 register no content observer, so the sections change only through the
        // constructor and swapCursor.
        super(context, c, 0);
        mSectionLayoutId = sectionLayoutId;
        mGroupingColumn = groupingColumn;
        mSectionEnabled = sectionEnabled;
        mInflater = LayoutInflater.from(context);
        buildSections(c);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The mapping is rebuilt before super.swapCursor because that call notifies the list,
        // which then reads getCount and getView against the new rows. A null cursor clears the
        // mapping.
        buildSections(newCursor);
        return super.swapCursor(newCursor);
    }

    private void buildSections(Cursor cursor) {
        mRows.clear();
        mTitles.clear();
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        String section = null;
        // Walks until moveToPosition fails past the last row, so an empty cursor adds nothing.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            if (mSectionEnabled) {
                String value = cursor.getString(mGroupingColumn);
                // Example: "  berlin" gives "B"; null, "" or "   " gives "#". Upper-casing uses
                // the default locale.
                String title = value == null || value.trim().isEmpty() ? "#" : value.trim().substring(0, 1).toUpperCase();
                // The section starts as null, so the first row always gets a separator. Only the
                // previous title is compared, so rows grouped A, B, A give three separators.
                if (!title.equals(section)) {
                    section = title;
                    mRows.add(-1);
                    mTitles.add(title);
                }
            }
            mRows.add(i);
            // Data rows carry their section title too; with sections disabled that title is null
            // and no -1 entries exist.
            mTitles.add(section);
        }
    }

    /** The cursor row shown at a list position, or -1 for a separator. */
    public int getCursorPosition(int position) {
        return mRows.get(position);
    }

    @Override
    public int getCount() {
        // Example: three rows titled A, A, B map to five positions. When the cursor has no rows,
        // or its data is invalid, the count is 0 whatever mRows holds.
        return super.getCount() == 0 ? 0 : mRows.size();
    }

    @Override
    public Object getItem(int position) {
        int row = mRows.get(position);
        return row < 0 ? null : super.getItem(row);
    }

    @Override
    public long getItemId(int position) {
        int row = mRows.get(position);
        return row < 0 ? -1 : super.getItemId(row);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position) < 0 ? TYPE_SECTION : TYPE_ROW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With sections disabled, mRows holds no -1 entries, so every position is enabled.
        return !mSectionEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return mRows.get(position) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int row = mRows.get(position);
        if (row >= 0) {
            return super.getView(row, convertView, parent);
        }
        // ListView only hands back a convertView of the same view type, so a reused view here is
        // already a separator layout.
        View view = convertView != null ? convertView : mInflater.inflate(mSectionLayoutId, parent, false);
        // The separator layout may be a TextView itself, or it may contain one with id
        // android.R.id.text1.
        TextView title = (TextView) (view instanceof TextView ? view : view.findViewById(android.R.id.text1));
        title.setText(mTitles.get(position));
        return view;
    }
}
