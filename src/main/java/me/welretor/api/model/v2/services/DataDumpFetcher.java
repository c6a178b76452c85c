/*
 * Fetches the event data dump and rebuilds the local event tables from it. fetchDump reports
 * running and asks ServerApi for the dump; on an answer, store builds one list of provider
 * operations (clear every event table, insert each row of each known table, re-mark the cached
 * favorites) and applies it as a single batch, which DDProvider runs in one transaction. A failure
 * while building or applying therefore leaves the old data in place. Network, server and storing
 * failures all reach the callback's onError as a bundle holding the message.
 */
package me.welretor.api.model.v2.services;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.dao.DAOUtils;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.DDLog;

/**
 * Downloads the current event's data dump ({"table": [{"column": value, ...}, ...], ...}) and
 * replaces the event tables with it in one provider batch (one transaction).
 */
public class DataDumpFetcher {
    /**
     * Bundle key under which error() stores the failure message.
     */
    private static final String KEY_ERROR = "error";

    public static void fetchDump(final SyncStatusUpdaterFragment.OnFinishedCallback callback) {
        callback.onRunning();
        ServerApi.getDataDump(new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleResponse(ApiResponse<JsonObject> result) {
                // Any exception from parsing or writing, including a null or malformed dump, lands
                // here; onSuccess is sent only when store returned normally.
                try {
                    store(result.getValue());
                } catch (Exception e) {
                    DDLog.e(DDLog.DEFAULT_TAG, "Storing the data dump failed", e);
                    callback.onError(error(e.getMessage()));
                    return;
                }
                callback.onSuccess(new Bundle());
            }

            @Override
            protected void handleServerError(ResponseException error) {
                callback.onError(error(error.getMessage()));
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                callback.onError(error(error.getMessage()));
            }
        });
    }

    /**
     * Package-private so UserDumpFetcher builds the same error bundle; a null message is stored as
     * a null string.
     */
    static Bundle error(String message) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ERROR, message);
        return bundle;
    }

    private static void store(JsonObject dump) throws Exception {
        List<String> tables = Arrays.asList(DDProvider.EVENT_TABLES);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // The clear is the first operation, so the rows inserted after it survive; it empties
        // every event table, even those absent from the dump.
        operations.add(ContentProviderOperation.newDelete(DDProvider.EventUpdater.CONTENT_URI).build());
        for (Map.Entry<String, JsonElement> table : dump.entrySet()) {
            if (!tables.contains(table.getKey()) || !table.getValue().isJsonArray()) {
                continue; // a table this app version does not keep
            }
            Uri uri = Uri.parse("content://" + BaseDatabaseTable.AUTHORITY + "/" + table.getKey());
            // Each row must be a JSON object or getAsJsonObject throws; since nothing is written
            // before applyBatch, such a row leaves the tables untouched.
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                operations.add(ContentProviderOperation.newInsert(uri).withValues(toValues(row.getAsJsonObject())).build());
            }
        }
        // The new rows keep the user's favourite marks (items.user_fav).
        List<String> favorites = UserContextCacheImpl.getInstance().getFavoriteItemIds();
        // The update is added only for at least one id, because an empty IN list is not valid SQL;
        // three ids give "ID IN (?,?,?)" with the ids as arguments.
        if (!favorites.isEmpty()) {
            operations.add(ContentProviderOperation.newUpdate(ItemTable.CONTENT_URI).withValue(ItemTable.ItemColumns.USER_FAV, 1)
                    .withSelection(ItemTable.ItemColumns.ID + " IN (" + DAOUtils.makePlaceholders(favorites.size()) + ")",
                            favorites.toArray(new String[favorites.size()])).build());
        }
        WelreTorApplication.getInstance().getContentResolver().applyBatch(BaseDatabaseTable.AUTHORITY, operations);
    }

    private static ContentValues toValues(JsonObject row) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            JsonElement value = field.getValue();
            // JSON null becomes SQL NULL; arrays and objects are stored as their JSON text.
            if (value.isJsonNull()) {
                values.putNull(field.getKey());
            } else if (!value.isJsonPrimitive()) {
                values.put(field.getKey(), value.toString());
            } else {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    values.put(field.getKey(), primitive.getAsBoolean() ? 1 : 0);
                } else if (primitive.isNumber()) {
                    // Integer or real is chosen from the number's text: "12" is stored as the long
                    // 12, while "1.5" and "1e3" become the doubles 1.5 and 1000.0.
                    String number = primitive.getAsString();
                    if (number.contains(".") || number.contains("e") || number.contains("E")) {
                        values.put(field.getKey(), primitive.getAsDouble());
                    } else {
                        values.put(field.getKey(), primitive.getAsLong());
                    }
                } else {
                    values.put(field.getKey(), primitive.getAsString());
                }
            }
        }
        return values;
    }
}
