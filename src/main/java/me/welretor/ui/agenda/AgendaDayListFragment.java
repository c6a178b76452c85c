package me.welretor.ui.agenda;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import java.util.Date;

import me.welretor.db.tables.ItemTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * Agenda items of one list, by day: the arguments hold the list id (ARGS) and the day's bounds
 * in epoch milliseconds (DAY_START, DAY_END). Rows are drawn by AgendaCursorAdapter.
 */
public class AgendaDayListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String DAY_START = "dayStart";
    public static final String DAY_END = "dayEnd";

    protected String mListId;
    private long mDayStart;
    private long mDayEnd;
    private AgendaCursorAdapter mAdapter;
    private Cursor mCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mListId = args.getString(ARGS);
            mDayStart = args.getLong(DAY_START);
            mDayEnd = args.getLong(DAY_END);
        }
        mAdapter = new AgendaCursorAdapter(getActivity(), null, 0, showAddToMyAgendaButton(), getItemIsOnMyAgendaDrawable());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), ItemTable.buildAgendaUri(mListId, new Date(mDayStart), new Date(mDayEnd)),
                UtilCursor.IAgendaQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mCursor = cursor;
        mAdapter.swapCursor(cursor);
        setListShown(true);
        if (mEmptyView != null && cursor.getCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursor = null;
        mAdapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.tearDown();
    }

    /** The drawable for an item already on my agenda; null lets the adapter tint its own. */
    protected Drawable getItemIsOnMyAgendaDrawable() {
        return null;
    }

    protected boolean showAddToMyAgendaButton() {
        return true;
    }

    protected Cursor getAgendaCursor() {
        return mCursor;
    }
}
