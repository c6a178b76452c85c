/*
 * Static helpers with no state of their own: they read app-wide state through WelreTorApplication
 * and StateManager, show a toast or resolve resources, and build Gson parsers. Both Gson factories
 * register the same DateAdapter, so the date format one writes is one the other reads.
 */
package me.welretor.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.User;
import me.welretor.util.DDLog;
import me.welretor.util.ISO8601;

/**
 * App-wide helpers: foreground state, version, current user, guest mode, JSON parsers.
 */
public class Utils {

    /** True when none of the app's activities is in front any more. */
    @SuppressWarnings("deprecation")
    public static boolean isApplicationBroughtToBackground() {
        Context context = WelreTorApplication.getInstance();
        // With no application instance the app is reported as not in the background.
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for the top task only; the app is in the background when that
        // task's top activity belongs to another package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
        }
        // Fallback when no task is reported: any importance other than IMPORTANCE_FOREGROUND for
        // this process counts as background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Both a null versionName and a missing package give an empty string, so the result is
            // never null.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            return "";
        }
    }

    public static boolean isCurrentUser(String userId, Context context) {
        // A null id is never the current user, even when StateManager also has no user id.
        return userId != null && userId.equals(StateManager.getUserId(context));
    }

    public static boolean isCurrentUser(User user, Context context) {
        return user != null && isCurrentUser(user.getId(), context);
    }

    /** In guest mode tells the user to sign in and returns true, so the caller skips the action. */
    public static boolean checkAndHandleGuestMode(Context context) {
        // Outside guest mode no toast is shown and the caller goes ahead.
        if (!StateManager.isGuestMode(context)) {
            return false;
        }
        Toast.makeText(context, R.string.guest_mode_sign_in_required, Toast.LENGTH_LONG).show();
        return true;
    }

    /** The app's translation of a server text, looked up as a string resource named after it. */
    public static String getLocalizeString(Context context, String text) {
        // Example: " Check In! " trims and lowercases to "check in!", and each run of other
        // characters becomes one underscore, giving "check_in_"; text must not be null.
        String name = text.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no such string resource exists, and then the server text is
        // returned unchanged.
        return id == 0 ? text : context.getString(id);
    }

    /** Parser for the v2 API and stored state: dates as ISO-8601 strings (epoch millis also read). */
    public static Gson createV2GsonParser() {
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();
    }

    /** Parser for metrics sent to the tracker; text is left unescaped. */
    public static Gson createV2GsonTrackingParser() {
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).disableHtmlEscaping()
                .registerTypeAdapter(JSONArray.class, new OrgJsonAdapter()).registerTypeAdapter(JSONObject.class, new OrgJsonAdapter())
                .create();
    }

    /**
     * Writes org.json values (tracking metadata such as the ranged beacons) as the JSON they hold.
     */
    private static class OrgJsonAdapter extends TypeAdapter<Object> {
        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            // jsonValue writes the string raw, so an org.json value's toString appears as nested
            // JSON rather than as a quoted string.
            out.jsonValue(value == null ? null : value.toString());
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            String json = JsonParser.parseReader(in).toString();
            try {
                // Only a leading "[" selects JSONArray; a JSON primitive fails as a JSONObject and
                // surfaces as a JsonParseException.
                return json.startsWith("[") ? new JSONArray(json) : new JSONObject(json);
            } catch (JSONException e) {
                throw new JsonParseException(e);
            }
        }
    }

    private static class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            if (date == null) {
                out.nullValue();
            } else {
                out.value(ISO8601.fromDate(date));
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // Null is consumed and returned as null; a number is read as epoch milliseconds, so 0
            // gives 1970-01-01T00:00:00Z.
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            } else if (token == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            String text = in.nextString();
            // A blank string is read as no date rather than failing to parse.
            if (text.trim().length() == 0) {
                return null;
            }
            try {
                return ISO8601.toDate(text);
            } catch (ParseException e) {
                // Wrapping keeps the parse cause while letting Gson's fromJson fail with its own
                // exception type.
                throw new JsonParseException(e);
            }
        }
    }
}
