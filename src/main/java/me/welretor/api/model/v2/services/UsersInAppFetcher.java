/*
 * Fetches the ids of the event's users in the app and replaces the list in UserContextCacheImpl.
 * Unlike the other fetchers it takes no callback, and server failures are only logged.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.util.DDLog;

/** Downloads the ids of the event's users in the app ({"users": ["userId", ...]}) into the cache. */
public class UsersInAppFetcher {

    public static void fetchDump() {
        ServerApi.getUsersInApp(new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleResponse(ApiResponse<JsonObject> result) {
                JsonObject dump = result.getValue();
                List<String> users = new ArrayList<String>();
                // A null dump or a missing "users" array stores an empty list, replacing any
                // earlier ids.
                if (dump != null && dump.has("users") && dump.get("users").isJsonArray()) {
                    for (JsonElement id : dump.getAsJsonArray("users")) {
                        users.add(id.getAsString());
                    }
                }
                UserContextCacheImpl.getInstance().setUsersInApp(users);
            }

            // No-network outcomes go to the base class's empty handler, so the cached list is kept
            // and nothing is logged.
            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(DDLog.DEFAULT_TAG, "Fetching the users in the app failed", error);
            }
        });
    }
}
