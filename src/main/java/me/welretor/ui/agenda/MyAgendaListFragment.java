/*
 * Shows the user's bookmarked items as an agenda list and adds a button that syncs them to the
 * calendar. The loader's URI is built from the favorite ids in the cache and sorts undated items
 * last. The row icon and button mode given to the inherited adapter make each row show a cancel
 * icon. The button passes the current agenda cursor to MyAgendaCalendarSync.
 */
package me.welretor.ui.agenda;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

public class MyAgendaListFragment extends AgendaDayListFragment implements
		View.OnClickListener {
	
	private ColoredButton mListTaskButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The task button from the parent layout is made visible and labelled here; this fragment
		// is its click listener.
		mListTaskButton = (ColoredButton)v.findViewById(R.id.task_button);
		mListTaskButton.setVisibility(View.VISIBLE);
		mListTaskButton.setData(getActivity().getString(R.string.sync_with_calendar), UIUtils.getPrimaryColor(getActivity()), this);
		return v;
	}

	
    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Favorite ids are read from the cache each time a loader is created.
		List<String> list = UserContextCacheImpl.getInstance().getFavoriteItemIds();
	  // The first sort key is 1 for a null start_date, so items at 9:00, 10:00 and one undated
	  // sort as 9:00, 10:00, undated; equal start dates are ordered by end_date.
	  return new CursorLoader(getActivity(), ItemTable.buildAgendaItemListUri(list), UtilCursor.IAgendaQuery.PROJECTION, null, null,
			  "case when start_date is  null then 1 else 0 end , start_date , end_date");
	}

    @Override
	protected Drawable getItemIsOnMyAgendaDrawable() {
		// Because showAddToMyAgendaButton is false, this drawable is shown on every visible row
		// button.
		return getActivity().getResources().getDrawable(R.drawable.ic_cancel);
	}

    @Override
	protected boolean showAddToMyAgendaButton() {
		// False makes toggleAddToAgendaIcon always pick the on-agenda drawable, so no row shows
		// the add icon.
		return false;
	}
    
    @Override
	public void onResume() {
		super.onResume();
		Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
		.setIdentifier("bookmarks").setTargetId(mListId)
		.addMetadata("type", "agenda").track();
	}
	
	/**
	 * A null or empty cursor shows the nothing-to-sync toast instead of starting a sync. The
	 * progress display is hidden once this method returns.
	 */
	public void onClick(View v) {
		mListTaskButton.showProgress();
		if (getAgendaCursor() != null
				&& getAgendaCursor().getCount() > 0) {
			new MyAgendaCalendarSync()
					.execute(getAgendaCursor());
		} else {
			Toast.makeText(getActivity(), R.string.nothing_to_sync,
					Toast.LENGTH_SHORT).show();
		}
		mListTaskButton.hideProgress();
	}

}
