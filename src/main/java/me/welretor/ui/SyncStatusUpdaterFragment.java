package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Holds the callback through which a background sync reports its state.
 */
public class SyncStatusUpdaterFragment extends Fragment {

    public interface OnFinishedCallback {
        void onSuccess(Bundle resultData);

        void onRunning();

        void onError(Bundle resultData);
    }
}
