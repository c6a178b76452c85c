/*
 * A cursor loader queries the leads table for rows whose capturer column holds the signed-in
 * user's id, in the table's default sort order, and feeds them to a CursorAdapter. Each finished
 * load also passes the row count to the hosting activity when that activity implements
 * LeadCountListner. Tapping a row opens lead details by the server id when the lead has one, and
 * by its temporary id otherwise.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.v2.Lead;
import me.welretor.db.tables.LeadsTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.LeadDetailsFragment;
import me.welretor.ui.phone.LeadDetailsFragmentActivity;

/**
 * The leads the user scanned, newest first; reports their count to a LeadCountListner activity.
 * A row shows the matched person, or "scanned lead" and the raw data, and a mark while unsynced.
 */
public class LeadListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id of the loader within this fragment's LoaderManager; restartLoader and the callbacks are
     * keyed by it.
     */
    private static final int LEADS_LOADER_ID = 1002;
    private LeadsAdapter mAdapter;

    public interface LeadCountListner {
        void onLeadCount(int count);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new LeadsAdapter(getActivity());
        setListAdapter(mAdapter);
        // restartLoader rather than initLoader discards any earlier load, so the query runs again
        // each time the activity is created, with the user id current at that moment.
        getLoaderManager().restartLoader(LEADS_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The user id is read when the loader is built and bound as the only selection argument
        // for the capturer column.
        return new CursorLoader(getActivity(), LeadsTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION,
                LeadsTable.CAPTURER_ID + " = ?", new String[]{StateManager.getUserId(getActivity())}, LeadsTable.DEFAULT_SORT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader owns and closes the cursors it
        // delivers.
        mAdapter.swapCursor(data);
        // The count goes to the activity on every finished load, not only the first.
        if (getActivity() instanceof LeadCountListner) {
            ((LeadCountListner) getActivity()).onLeadCount(data.getCount());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor the loader is about to close, so the list stops reading from it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        // getItem returns the adapter's cursor moved to that position, and Lead is built from that
        // row.
        Lead lead = new Lead((Cursor) mAdapter.getItem(position));
        // A lead with no server id yet is opened by its temporary id instead; the type constant
        // tells the details screen which kind of id it was given.
        startActivity(lead.getId() != null
                ? LeadDetailsFragmentActivity.createIntent(getActivity(), lead.getId(), LeadDetailsFragment.TYPE_LEAD_ID)
                : LeadDetailsFragmentActivity.createIntent(getActivity(), lead.getTempId(), LeadDetailsFragment.TYPE_TEMP_ID));
    }

    private static class LeadsAdapter extends CursorAdapter {

        LeadsAdapter(Context context) {
            // Starts with no cursor and flags 0, so there is no auto-requery; the loader supplies
            // fresh cursors through swapCursor.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.lead_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Lead lead = new Lead(cursor);
            TextView name = (TextView) view.findViewById(R.id.user_name);
            TextView detail = (TextView) view.findViewById(R.id.user_position);
            // Rows matched to a user show the name and company; unmatched rows show the fixed
            // label and the raw scanned data.
            if (lead.hasLinkedUser()) {
                name.setText(lead.getLeadUser().getFirstName() + " " + lead.getLeadUser().getLastName());
                detail.setText(lead.getLeadUser().getCompany());
            } else {
                name.setText(R.string.scanned_lead);
                detail.setText(lead.getScannedData());
            }
            // The syncing mark is visible only while the lead is unsynced.
            view.findViewById(R.id.syncing_image_view).setVisibility(lead.isSynced() ? View.GONE : View.VISIBLE);
        }
    }
}
