/*
 * Builds every server call as a URL plus an optional JSON body and hands it to a shared Volley
 * queue, with the answer typed for the caller's callback. A call flows from url() to send() to
 * ApiRequestBuilder.build, then NetworkRequester, then the provider's queue. Most paths are first
 * prefixed by eventPath() with the current event. Each call reads the lazily created Provider, the
 * signed-in global user and the current event, so changing any of them affects only requests built
 * afterwards.
 */
package me.welretor.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.Metric;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.Admin;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserProfile;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.NetworkRequester;
import me.welretor.db.tables.BoothTable;

/**
 * The server's API. Every call goes through the provider's request queue to the provider's base
 * URL (by default R.string.server_base_url) and answers on the main thread.
 */
public class ServerApi {

    /**
     * Where calls go and the queue that sends them.
     */
    public static class Provider {
        private final String mBaseUrl;
        private final RequestQueue mQueue;

        public Provider(Context context, String baseUrl) {
            // Adds a trailing slash only when it is missing, so url() can append "api/v2/"
            // directly. For example, a base ending in "/server" becomes "/server/", and one
            // already ending in "/" is kept.
            mBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            // The queue takes the application context, so it keeps no reference to a shorter-lived
            // context such as an Activity.
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        public String getBaseUrl() {
            return mBaseUrl;
        }
    }

    /**
     * Shared by every call, and read or replaced only through the synchronized getProvider and
     * setProvider.
     */
    private static Provider sProvider;

    public static synchronized Provider getProvider() {
        // Created on first use from R.string.server_base_url. It stays null, and creation is tried
        // again on the next call, while the application instance is not yet available.
        if (sProvider == null && WelreTorApplication.getInstance() != null) {
            Context context = WelreTorApplication.getInstance();
            sProvider = new Provider(context, context.getString(R.string.server_base_url));
        }
        return sProvider;
    }

    /**
     * Only calls sent after this go to the new provider, because send() and url() read the
     * provider at call time.
     */
    public static synchronized void setProvider(Provider provider) {
        sProvider = provider;
    }

    /**
     * Builds base + "api/v2/" + path, then adds gid when a global user is signed in, then the
     * query arguments as name/value pairs in order. A trailing unpaired name is dropped by the
     * loop bound. Example: url("user", "image", "true") for user g1 gives base +
     * "api/v2/user?gid=g1&image=true".
     */
    private static String url(String path, String... query) {
        Context context = WelreTorApplication.getInstance();
        Uri.Builder builder = Uri.parse(getProvider().getBaseUrl() + "api/v2/" + path).buildUpon();
        GlobalUser user = StateManager.getGlobalUser(context);
        if (user != null) {
            builder.appendQueryParameter("gid", user.getId());
        }
        for (int i = 0; i + 1 < query.length; i += 2) {
            builder.appendQueryParameter(query[i], query[i + 1]);
        }
        return builder.build().toString();
    }

    /**
     * Prefixes the path with the current event's id, so "settings" for event e7 becomes
     * "applications/e7/settings". The event is read on each call, so switching events redirects
     * later calls.
     */
    private static String eventPath(String path) {
        Admin event = StateManager.getCurrentEvent(WelreTorApplication.getInstance());
        return "applications/" + (event == null ? "" : event.getId()) + "/" + path;
    }

    /**
     * ApiRequestBuilder serializes the body to JSON, except on GET, where it is dropped. valueType
     * tells the parser what the envelope's value is, so it must match the callback's T.
     */
    private static <T> void send(int method, String url, Object body, Type valueType, NetworkRequestCallBack<T> callBack) {
        getProvider().mQueue.add(new NetworkRequester(ApiRequestBuilder.build(method, url, body, valueType, callBack)));
    }

    /**
     * Turns alternating keys and values into a map. Each key must be a String or the cast throws,
     * and a repeated key keeps its last value. body() gives an empty map, which still goes out as
     * {} on a POST.
     */
    private static Map<String, Object> body(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * A TypeToken keeps the List<GlobalUser> element type that a class literal would lose, so Gson
     * builds GlobalUser objects. Both authenticate calls share it.
     */
    private static final Type GLOBAL_USERS = new TypeToken<List<GlobalUser>>() {}.getType();

    public static void authenticateGuest(String installId, NetworkRequestCallBack<List<GlobalUser>> callBack) {
        send(Request.Method.POST, url("authenticate/guest"), body("installId", installId), GLOBAL_USERS, callBack);
    }

    public static void authenticateV2(String emailAddress, String password, String installId, NetworkRequestCallBack<List<GlobalUser>> callBack) {
        send(Request.Method.POST, url("authenticate"), body("email", emailAddress, "password", password, "installId", installId), GLOBAL_USERS, callBack);
    }

    public static void resetPasswordV2(String username, NetworkRequestCallBack<Boolean> callBack) {
        send(Request.Method.POST, url("resetpassword"), body("email", username), Boolean.class, callBack);
    }

    public static void listApplicationsV2(NetworkRequestCallBack<List<Admin>> callBack) {
        send(Request.Method.GET, url("applications"), null, new TypeToken<List<Admin>>() {}.getType(), callBack);
    }

    public static void linkUser(String eventId, NetworkRequestCallBack<List<User>> callBack) {
        // The event id is passed in, so this call does not depend on the current event stored in
        // StateManager.
        send(Request.Method.POST, url("applications/" + eventId + "/link"), body(), new TypeToken<List<User>>() {}.getType(), callBack);
    }

    public static void getCurrentUserSettings(NetworkRequestCallBack<CurrentUserSettings> callBack) {
        send(Request.Method.GET, url(eventPath("settings")), null, CurrentUserSettings.class, callBack);
    }

    public static void updateCurrentUserSettings(CurrentUserSettings settings, NetworkRequestCallBack<Boolean> callBack) {
        send(Request.Method.PUT, url(eventPath("settings")), settings, Boolean.class, callBack);
    }

    public static void updateUser(User user, boolean updateImage, NetworkRequestCallBack<User> callBack) {
        // The image flag goes as the query parameter image=true or image=false, next to gid, and
        // the user itself is the JSON body.
        send(Request.Method.PUT, url(eventPath("user"), "image", String.valueOf(updateImage)), user, User.class, callBack);
    }

    /** Sets one field of the event user (e.g. "FacebookUserId"); the answer is the updated user. */
    public static void updateUserField(String key, String value, NetworkRequestCallBack<User> callBack) {
        // The key becomes a path segment as given, and the value is sent as {"value": value}.
        send(Request.Method.PUT, url(eventPath("user/" + key)), body("value", value), User.class, callBack);
    }

    /** Removes the user's token for an OAuth partner; the answer is the updated user. */
    public static void deleteOAuthToken(OAuthPartner partner, NetworkRequestCallBack<User> callBack) {
        // The path segment is the enum constant's name, and the DELETE carries no body.
        send(Request.Method.DELETE, url(eventPath("oauth/" + partner.name())), null, User.class, callBack);
    }

    public static void checkin(CheckinPost checkin, NetworkRequestCallBack<ActivityFeedItem> callBack) {
        send(Request.Method.POST, url(eventPath("checkins")), checkin, ActivityFeedItem.class, callBack);
    }

    public static void uploadCheckinPhoto(String checkinId, byte[] jpeg, NetworkRequestCallBack<Boolean> callBack) {
        // Built with a null body so that no JSON is produced, then given the raw JPEG bytes. The
        // content type must be set after build, because build sets the JSON type.
        ApiRequest request = ApiRequestBuilder.build(Request.Method.POST, url(eventPath("checkins/" + checkinId + "/photo")), null, Boolean.class, callBack);
        request.body = jpeg;
        request.contentType = "image/jpeg";
        // Queued directly instead of through send(), since send() would build a fresh request with
        // a JSON content type.
        getProvider().mQueue.add(new NetworkRequester(request));
    }

    /**
     * The partner's authorization page, which sends the browser back to callbackUrl with an
     * "oauth_token" when the user agrees.
     */
    public static String getOAuthUrl(String partner, String callbackUrl) {
        // Only builds the URL and sends nothing. The result carries gid and the callback URL as
        // query parameters, encoded by Uri.Builder.
        return url(eventPath("oauth/" + partner), "callback", callbackUrl);
    }

    /** Stores the partner's token on the user; the answer is the updated user. */
    public static void storeOAuthToken(String partner, String token, NetworkRequestCallBack<User> callBack) {
        send(Request.Method.POST, url(eventPath("oauth/" + partner)), body("token", token), User.class, callBack);
    }

    /** Replaces the booths in BoothTable with the current event's. */
    public static void getBooths() {
        // Uses its own callback, so no caller hears the answer, and the booths end up only in
        // BoothTable.
        send(Request.Method.GET, url(eventPath("booths")), null, JsonArray.class, new NetworkRequestCallBack<JsonArray>() {
            @Override
            protected void handleResponse(ApiResponse<JsonArray> result) {
                // Makes one ContentValues per array element, and an empty array still clears the
                // table below. Each element must be a JSON object, or getAsJsonObject throws.
                ContentValues[] rows = new ContentValues[result.getValue().size()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = new ContentValues();
                    for (Map.Entry<String, JsonElement> field : result.getValue().get(i).getAsJsonObject().entrySet()) {
                        JsonElement value = field.getValue();
                        // Field names become column names as they are. Primitives are stored in
                        // string form and nested arrays or objects as JSON text, e.g.
                        // {"id":"b1","tags":["x"]} gives id=b1 and tags=["x"].
                        rows[i].put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                }
                ContentResolver resolver = WelreTorApplication.getInstance().getContentResolver();
                // Deleting first makes the insert a full replacement of the earlier booths, not a
                // merge.
                resolver.delete(BoothTable.CONTENT_URI, null, null);
                resolver.bulkInsert(BoothTable.CONTENT_URI, rows);
            }
        });
    }

    /**
     * This call and the three after it return the raw JsonObject value, leaving the parsing to the
     * callback.
     */
    public static void getCloudConfig(NetworkRequestCallBack<JsonObject> callBack) {
        send(Request.Method.GET, url(eventPath("config")), null, JsonObject.class, callBack);
    }

    public static void getDataDump(NetworkRequestCallBack<JsonObject> callBack) {
        send(Request.Method.GET, url(eventPath("dump")), null, JsonObject.class, callBack);
    }

    public static void getUserDump(NetworkRequestCallBack<JsonObject> callBack) {
        send(Request.Method.GET, url(eventPath("userdump")), null, JsonObject.class, callBack);
    }

    public static void getUsersInApp(NetworkRequestCallBack<JsonObject> callBack) {
        send(Request.Method.GET, url(eventPath("users")), null, JsonObject.class, callBack);
    }

    /** A user's public profile in the current event: groups, badges and social ids. */
    public static void getUserProfile(String userId, NetworkRequestCallBack<UserProfile> callBack) {
        send(Request.Method.GET, url(eventPath("profile/" + userId)), null, UserProfile.class, callBack);
    }

    /** Sends new and changed leads of the current user and event; answers with all of the user's leads there. */
    public static void syncLeads(List<Lead> leads, NetworkRequestCallBack<List<Lead>> callBack) {
        // The whole list is the JSON body, as a bare array.
        send(Request.Method.POST, url(eventPath("leads")), leads, new TypeToken<List<Lead>>() {}.getType(), callBack);
    }

    public static void getNotifications(NetworkRequestCallBack<JsonArray> callBack) {
        send(Request.Method.GET, url(eventPath("notifications")), null, JsonArray.class, callBack);
    }

    /** Marks one notification read on the server, or all of them when notificationId is null. */
    public static void markNotificationsRead(String notificationId, NetworkRequestCallBack<Boolean> callBack) {
        // Uri.encode keeps an id that contains "/" or other reserved characters inside one path
        // segment.
        String path = notificationId == null ? "notifications/read" : "notifications/" + Uri.encode(notificationId) + "/read";
        send(Request.Method.POST, url(eventPath(path)), body(), Boolean.class, callBack);
    }

    /** Adds (add) or removes an item in the user's bookmarks of the current event. */
    public static void bookmarkItem(String itemId, boolean add, NetworkRequestCallBack<Boolean> callBack) {
        // Both directions use the same path and differ only in the HTTP method, and neither sends
        // a body.
        send(add ? Request.Method.POST : Request.Method.DELETE, url(eventPath("bookmarks/" + itemId)), null, Boolean.class, callBack);
    }

    public static void sendMetrics(List<Metric> metrics, NetworkRequestCallBack<Boolean> callBack) {
        // Not under eventPath, so metrics go to the API root and are not tied to the current
        // event.
        send(Request.Method.POST, url("metrics"), metrics, Boolean.class, callBack);
    }
}
