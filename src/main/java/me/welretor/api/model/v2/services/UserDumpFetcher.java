/*
 * Fetches the signed-in user's dump and applies it. store reads the favorite ids, clears the
 * favorite mark on every item, sets it on the listed items, replaces the favorites in
 * UserContextCacheImpl, whose listeners are then told, and rebuilds the agenda alarms. The cache
 * filled here is what DataDumpFetcher reads to re-mark favorites after reloading the event data.
 * All failures reach the callback through DataDumpFetcher.error.
 */
package me.welretor.api.model.v2.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.dao.DAOUtils;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.DDLog;

/**
 * Downloads the signed-in user's data for the current event ({"favorites": ["itemId", ...]}),
 * fills UserContextCacheImpl and marks the favorite items (items.user_fav).
 */
public class UserDumpFetcher {

    public static void fetchDump(final SyncStatusUpdaterFragment.OnFinishedCallback callback) {
        callback.onRunning();
        ServerApi.getUserDump(new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleResponse(ApiResponse<JsonObject> result) {
                // Failures while storing, such as a favorite id that is not a JSON primitive,
                // become onError; onSuccess follows only a complete store.
                try {
                    store(result.getValue());
                } catch (Exception e) {
                    DDLog.e(DDLog.DEFAULT_TAG, "Storing the user dump failed", e);
                    callback.onError(DataDumpFetcher.error(e.getMessage()));
                    return;
                }
                callback.onSuccess(new Bundle());
            }

            @Override
            protected void handleServerError(ResponseException error) {
                callback.onError(DataDumpFetcher.error(error.getMessage()));
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                callback.onError(DataDumpFetcher.error(error.getMessage()));
            }
        });
    }

    private static void store(JsonObject dump) {
        List<String> favorites = new ArrayList<String>();
        // A null dump, or one without a "favorites" array, counts as no favorites, which clears
        // every mark.
        if (dump != null && dump.has("favorites") && dump.get("favorites").isJsonArray()) {
            for (JsonElement id : dump.getAsJsonArray("favorites")) {
                favorites.add(id.getAsString());
            }
        }
        ContentResolver resolver = WelreTorApplication.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ItemTable.ItemColumns.USER_FAV, 0);
        // All items are reset first so that items dropped from the favorites lose their mark; the
        // reset and the following update are two separate writes.
        resolver.update(ItemTable.CONTENT_URI, values, null, null);
        if (!favorites.isEmpty()) {
            // Reuses the same ContentValues: putting USER_FAV again replaces the 0 with 1.
            values.put(ItemTable.ItemColumns.USER_FAV, 1);
            resolver.update(ItemTable.CONTENT_URI, values, ItemTable.ItemColumns.ID + " IN ("
                    + DAOUtils.makePlaceholders(favorites.size()) + ")", favorites.toArray(new String[favorites.size()]));
        }
        UserContextCacheImpl.getInstance().setFavorites(favorites);
        AgendaAlarmService.recreateAlarms(WelreTorApplication.getInstance());
    }
}
