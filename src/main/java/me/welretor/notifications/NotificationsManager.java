/*
 * Keeps the local NotificationsTable in step with the server's notifications. fetchNotifications
 * asks ServerApi for the list. Its callback turns each JSON object into a row with toValues, which
 * reads strings through string and ISO 8601 times through time, and then replaces the whole table.
 * The mark-read methods change the table first and then tell the server, whose reply is only
 * logged. getUnreadCount reads only the table, so it reflects the last fetch plus any local marks.
 */
package me.welretor.notifications;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.NotificationsTable.NotificationColumns;
import me.welretor.util.DDLog;
import me.welretor.util.ISO8601;

/**
 * Brings the user's new (unread) notifications for the current event from the server into
 * NotificationsTable, marks them read (locally and on the server) and counts the unread ones.
 */
public class NotificationsManager {

    private static final String TAG = "NotificationsManager";

    /**
     * The application context lets the manager be created anywhere (GcmIntentService does so)
     * without holding an activity.
     */
    private final Context mContext = WelreTorApplication.getInstance();

    /** Replaces the table's rows with the server's notifications when they arrive. */
    public void fetchNotifications() {
        fetchNotifications(null);
    }

    /** As fetchNotifications(), then runs onArrived (when given) once the rows are in. */
    public void fetchNotifications(final Runnable onArrived) {
        ServerApi.getNotifications(new NetworkRequestCallBack<JsonArray>() {
            @Override
            protected void handleResponse(ApiResponse<JsonArray> result) {
                JsonArray notifications = result.getValue();
                // One row per array element; each element must be a JSON object, since
                // getAsJsonObject is applied to every one.
                ContentValues[] rows = new ContentValues[notifications.size()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = toValues(notifications.get(i).getAsJsonObject());
                }
                ContentResolver resolver = mContext.getContentResolver();
                // Delete then insert leaves the table holding exactly the latest server list, so a
                // notification the server no longer sends disappears, and an empty array empties
                // the table. The two calls are separate, so a reader between them sees an empty
                // table.
                resolver.delete(NotificationsTable.CONTENT_URI, null, null);
                resolver.bulkInsert(NotificationsTable.CONTENT_URI, rows);
                // onArrived runs only on success and after the insert, so it can read the new
                // rows; it is never called on a server error.
                if (onArrived != null) {
                    onArrived.run();
                }
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Notifications could not be fetched: " + error.getMessage(), error);
            }
        });
    }

    /** The row stays in the list until the next fetch, which brings only unread notifications. */
    public void markNotificationAsRead(String notificationId) {
        ContentValues values = new ContentValues();
        values.put(NotificationColumns.IS_READ, 1);
        // The local row changes first, so its read state shows at once without waiting for the
        // server.
        mContext.getContentResolver().update(NotificationsTable.CONTENT_URI, values, NotificationColumns.ID + " = ?",
                new String[]{notificationId});
        // The server's answer is only logged; when it fails, the row stays read locally until the
        // next fetch replaces the table.
        ServerApi.markNotificationsRead(notificationId, new LoggingCallBack());
    }

    /** "Clear all": the server marks them read and the list lets them go. */
    public void markAllNotificationAsRead() {
        // Every row is removed locally rather than marked read. A null id is then sent to the
        // server for the all-read request.
        mContext.getContentResolver().delete(NotificationsTable.CONTENT_URI, null, null);
        ServerApi.markNotificationsRead(null, new LoggingCallBack());
    }

    /** The number of unread notifications in the table (the profile's bell shows it). */
    public int getUnreadCount() {
        // Only _id is fetched, since only the count is used; IS_READ is compared with "0" because
        // toValues stores 0 or 1.
        Cursor cursor = mContext.getContentResolver().query(NotificationsTable.CONTENT_URI, new String[]{"_id"},
                NotificationColumns.IS_READ + " = ?", new String[]{"0"}, null);
        try {
            // A null cursor counts as zero; finally closes the cursor after getCount has produced
            // the result.
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private static ContentValues toValues(JsonObject notification) {
        ContentValues values = new ContentValues();
        values.put(NotificationColumns.ID, string(notification, "id"));
        values.put(NotificationColumns.TYPE, string(notification, "type"));
        values.put(NotificationColumns.MESSAGE, string(notification, "message"));
        values.put(NotificationColumns.TARGET_ID, string(notification, "targetId"));
        values.put(NotificationColumns.TARGET_TYPE, string(notification, "targetType"));
        values.put(NotificationColumns.POST_IMAGE_URL, string(notification, "postImageUrl"));
        // An absent "read" or "hidden" key gives 0; a present one goes through getAsBoolean, so
        // "read": true stores 1.
        values.put(NotificationColumns.IS_READ, notification.has("read") && notification.get("read").getAsBoolean() ? 1 : 0);
        values.put(NotificationColumns.IS_HIDDEN, notification.has("hidden") && notification.get("hidden").getAsBoolean() ? 1 : 0);
        // Times are stored as epoch milliseconds, or as null when the field is missing or cannot
        // be parsed.
        values.put(NotificationColumns.CREATED, time(string(notification, "created")));
        values.put(NotificationColumns.UPDATED, time(string(notification, "updated")));
        JsonElement source = notification.get("source");
        // The four source columns are put only when "source" is a JSON object; otherwise they are
        // left out of the values.
        if (source != null && source.isJsonObject()) {
            values.put(NotificationColumns.SOURCE_USER_ID, string(source.getAsJsonObject(), "id"));
            values.put(NotificationColumns.SOURCE_FIRST_NAME, string(source.getAsJsonObject(), "firstName"));
            values.put(NotificationColumns.SOURCE_LAST_NAME, string(source.getAsJsonObject(), "lastName"));
            values.put(NotificationColumns.SOURCE_IMAGE_URL, string(source.getAsJsonObject(), "imageUrl"));
        }
        return values;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // A missing key and a JSON null both give null; any other value goes through getAsString,
        // so the number 5 becomes "5".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Long time(String iso) {
        try {
            // A null string gives null without any parsing.
            return iso == null ? null : ISO8601.toDate(iso).getTime();
        } catch (ParseException e) {
            // A parse failure is logged as a warning and the time becomes null, so one bad date
            // does not stop the whole fetch.
            DDLog.w(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Both mark-read calls use this: success does nothing and server errors are logged.
     */
    private static class LoggingCallBack extends NetworkRequestCallBack<Boolean> {
        @Override
        protected void handleResponse(ApiResponse<Boolean> result) {
        }

        @Override
        protected void handleServerError(ResponseException error) {
            DDLog.e(TAG, "Marking read failed on the server: " + error.getMessage(), error);
        }
    }
}
