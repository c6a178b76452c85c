package me.welretor.ui.agenda;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import me.welretor.ui.BaseFragment;

/**
 * Agenda items of one list, by day.
 */
public class AgendaDayListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected String mListId;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    protected Drawable getItemIsOnMyAgendaDrawable() {
        return null;
    }

    protected boolean showAddToMyAgendaButton() {
        return false;
    }

    protected Cursor getAgendaCursor() {
        return null;
    }
}
