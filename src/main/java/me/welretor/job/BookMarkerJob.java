package me.welretor.job;

import android.content.ContentValues;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.List;

import de.greenrobot.event.EventBus;
import me.welretor.WelreTorApplication;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.Item;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;

/**
 * Toggles an item in the user's bookmarks (my agenda): in the favourites at once when queued
 * (so the row's icon follows), then on the server; when the server refuses, the item goes back
 * and a BookmarkJobErrorEvent is posted.
 */
public class BookMarkerJob extends Job {

    private final Item mItem;
    /**
     * This is set in onAdded, not in the constructor, so the toggle direction follows the
     * favourites as they stand when the job is queued.
     */
    private boolean mAdd;

    public BookMarkerJob(Item item) {
        // No requireNetwork here, so the job runs offline too, and handleNoNetwork then puts the
        // favourite back.
        super(new Params(1));
        mItem = item;
    }

    @Override
    public void onAdded() {
        // This is a toggle: a favourite is removed, anything else is added.
        mAdd = !UserContextCacheImpl.getInstance().isFavorite(mItem.getId());
        setFavorite(mAdd);
    }

    @Override
    public void onRun() throws Throwable {
        ServerApi.bookmarkItem(mItem.getId(), mAdd, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> result) {
                // Alarms follow the agenda, so they are rebuilt only after the server accepted the
                // change.
                AgendaAlarmService.recreateAlarms(WelreTorApplication.getInstance());
            }

            @Override
            protected void handleServerError(ResponseException error) {
                failed(error);
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                failed(error);
            }
        });
    }

    private void failed(ResponseException error) {
        // This undoes the local change made in onAdded.
        setFavorite(!mAdd);
        BookmarkJobErrorEvent event = new BookmarkJobErrorEvent();
        event.responseException = error;
        EventBus.getDefault().post(event);
    }

    /** Puts the item in or out of the favourites and marks its row (items.user_fav). */
    private void setFavorite(boolean favorite) {
        UserContextCacheImpl cache = UserContextCacheImpl.getInstance();
        List<String> ids = cache.getFavoriteItemIds();
        // Removing first keeps the id in the list at most once, however often it is toggled.
        ids.remove(mItem.getId());
        if (favorite) {
            ids.add(mItem.getId());
        }
        cache.setFavorites(ids);
        ContentValues values = new ContentValues();
        values.put(ItemTable.ItemColumns.USER_FAV, favorite ? 1 : 0);
        WelreTorApplication.getInstance().getContentResolver().update(ItemTable.buildItemUri(mItem.getId()), values, null, null);
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throwable is never retried. Server refusals already restore the favourite through
        // failed().
        return false;
    }

    /**
     * Posted on the EventBus when bookmarking fails.
     */
    public static class BookmarkJobErrorEvent {
        public ResponseException responseException;
    }
}
