package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import me.welretor.api.model.v2.Item;
import me.welretor.api.services.ResponseException;

/**
 * Toggles an item in the user's bookmarks (my agenda) on the server.
 */
public class BookMarkerJob extends Job {

    public BookMarkerJob(Item item) {
        super(new Params(1));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /**
     * Posted on the EventBus when bookmarking fails.
     */
    public static class BookmarkJobErrorEvent {
        public ResponseException responseException;
    }
}
