package me.welretor.action;

import android.app.Activity;

import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Handles a server error on behalf of a screen after the screen's own handler ran.
 */
public class ApiErrorHandler {

    private static final String TAG = LogUtils.getTag(ApiErrorHandler.class);

    private final Activity mActivity;

    public ApiErrorHandler(Activity activity) {
        mActivity = activity;
    }

    public void onError(ResponseException error) {
        DDLog.e(TAG, mActivity.getClass().getSimpleName() + ": error " + error.getErrorCode() + " " + error.getMessage(), error);
    }
}
