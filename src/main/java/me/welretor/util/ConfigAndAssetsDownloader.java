/*
 * Fetches the cloud config from the server and stores it through CloudConfigFileManager, reporting
 * the outcome to a listener. shouldDownloadConfig tells callers whether an event config exists to
 * fetch for. Each path through the callback ends in exactly one listener call: a successful save,
 * a failed save, a server error or no network.
 */
package me.welretor.util;

import android.content.Context;

import com.google.gson.JsonObject;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Downloads the current event's cloud config into CloudConfigFileManager's file.
 */
public class ConfigAndAssetsDownloader {

    private static final String TAG = LogUtils.getTag(ConfigAndAssetsDownloader.class);

    public interface ConfigAndAssetsDownloadListener {
        void onConfigDownloadSuccess();

        void onConfigDownloadError();
    }

    /**
     * Each picked event has a config of its own to fetch.
     */
    public static boolean shouldDownloadConfig(Context context) {
        return CloudConfigFileManager.getEventConfig(context) != null;
    }

    public static void downloadConfig(final Context context, final ConfigAndAssetsDownloadListener listener) {
        ServerApi.getCloudConfig(new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleResponse(ApiResponse<JsonObject> result) {
                try {
                    // Success is reported only after the file is written; a failed write,
                    // including one caused by a null value, reports onConfigDownloadError instead.
                    CloudConfigFileManager.saveConfig(context, result.getValue());
                    listener.onConfigDownloadSuccess();
                } catch (Exception e) {
                    DDLog.e(TAG, e.getMessage(), e);
                    listener.onConfigDownloadError();
                }
            }

            @Override
            protected void handleServerError(ResponseException error) {
                // Server errors and a missing network give the same callback, so the listener
                // cannot tell them apart.
                listener.onConfigDownloadError();
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                listener.onConfigDownloadError();
            }
        });
    }
}
