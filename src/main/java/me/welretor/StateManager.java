package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.welretor.api.model.Admin;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.MapLevel;
import me.welretor.api.model.v2.User;
import me.welretor.image.Utils;

/**
 * The app's persisted state: who is signed in, the current event, the event's user and settings.
 */
public class StateManager {

    private static final String PREFS = "welretor_state";
    private static final String INSTALL_ID = "anon_id";
    private static final String GLOBAL_USER = "global_user";
    private static final String USERNAME = "username";
    private static final String CURRENT_EVENT = "current_event";
    private static final String USER = "user";
    private static final String USER_SETTINGS = "user_settings";
    private static final String PASSWORD_TOKEN = "password_token";
    private static final String PUSH_REGISTRATION_ID = "registration_id";
    private static final String AGENDA_NOTIFICATION = "agenda_notification";
    private static final String BEACON_NOTIFICATION = "beacon_notification";
    private static final String PUSH_TO_FACEBOOK = "push_to_facebook";

    private static final Gson GSON = Utils.createV2GsonParser();

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, Object value) {
        prefs(context).edit().putString(key, value == null ? null : value instanceof String ? (String) value : GSON.toJson(value)).apply();
    }

    private static <T> T get(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static String getPersistedString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * The install id is also the anonymous id that metrics carry before anyone signs in.
     */
    public static String getInstallId(Context context) {
        return getPersistedString(context, INSTALL_ID);
    }

    public static void keepInstallId(Context context, String installId) {
        put(context, INSTALL_ID, installId);
    }

    public static GlobalUser getGlobalUser(Context context) {
        return get(context, GLOBAL_USER, GlobalUser.class);
    }

    public static void setGlobalUser(Context context, GlobalUser user) {
        put(context, GLOBAL_USER, user);
    }

    public static void clearGlobalUser(Context context) {
        prefs(context).edit().remove(GLOBAL_USER).apply();
    }

    public static boolean isGuestMode(Context context) {
        GlobalUser user = getGlobalUser(context);
        return user != null && user.isGuest();
    }

    public static boolean isLoggedIn(Context context) {
        return getGlobalUser(context) != null && getCurrentEvent(context) != null;
    }

    /**
     * Clears everything but the install id; the signed-in account stays when keepGlobalUser is set.
     */
    public static void clearSharedPref(Context context, boolean keepGlobalUser) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : prefs(context).getAll().keySet()) {
            if (!INSTALL_ID.equals(key) && !(keepGlobalUser && (GLOBAL_USER.equals(key) || USERNAME.equals(key)))) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static void keepUsername(Context context, String username) {
        put(context, USERNAME, username);
    }

    public static String getUsername(Context context) {
        return getPersistedString(context, USERNAME);
    }

    public static void setCurrentEvent(Context context, Admin event) {
        put(context, CURRENT_EVENT, event);
    }

    public static Admin getCurrentEvent(Context context) {
        return get(context, CURRENT_EVENT, Admin.class);
    }

    /**
     * The current event's colour as "#RRGGBB", or null.
     */
    public static String getPrimaryColor(Context context) {
        Admin event = getCurrentEvent(context);
        return event == null ? null : event.getPrimaryColor();
    }

    public static boolean isBundledApp(Context context) {
        return context.getResources().getBoolean(R.bool.bundled_app);
    }

    public static void keepPasswordToken(Context context, String token) {
        put(context, PASSWORD_TOKEN, token);
    }

    public static void setUser(Context context, User user) {
        put(context, USER, user);
    }

    public static User getUser(Context context) {
        return get(context, USER, User.class);
    }

    public static String getUserId(Context context) {
        User user = getUser(context);
        return user == null ? null : user.getId();
    }

    public static boolean isCurrentUserAnExhibitor(Context context) {
        User user = getUser(context);
        return user != null && user.isExhibitor();
    }

    public static void keepUserSettings(Context context, CurrentUserSettings settings) {
        put(context, USER_SETTINGS, settings);
    }

    public static CurrentUserSettings getUserSettings(Context context) {
        CurrentUserSettings settings = get(context, USER_SETTINGS, CurrentUserSettings.class);
        return settings == null ? new CurrentUserSettings() : settings;
    }

    public static void keepPushRegistrationId(Context context, String id) {
        put(context, PUSH_REGISTRATION_ID, id);
    }

    public static String getPushRegistrationId(Context context) {
        return getPersistedString(context, PUSH_REGISTRATION_ID);
    }

    public static boolean isAgendaNotificationEnabled(Context context) {
        return prefs(context).getBoolean(AGENDA_NOTIFICATION, true);
    }

    public static void setAgendaNotification(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(AGENDA_NOTIFICATION, enabled).apply();
    }

    public static boolean isBeaconNotificationEnabled(Context context) {
        return prefs(context).getBoolean(BEACON_NOTIFICATION, true);
    }

    public static void setBeaconNotification(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(BEACON_NOTIFICATION, enabled).apply();
    }

    public static boolean isPushToFacebook(Context context) {
        return prefs(context).getBoolean(PUSH_TO_FACEBOOK, false);
    }

    public static void setPushToFacebook(Context context, boolean push) {
        prefs(context).edit().putBoolean(PUSH_TO_FACEBOOK, push).apply();
    }

    /** The current event's map levels in display order (an ArrayList), or null when it has none. */
    public static List<MapLevel> getMapLevels(Context context) {
        Admin event = getCurrentEvent(context);
        if (event == null || event.getMapLevels() == null || event.getMapLevels().isEmpty()) {
            return null;
        }
        ArrayList<MapLevel> levels = new ArrayList<>(event.getMapLevels());
        Collections.sort(levels, new Comparator<MapLevel>() {
            @Override
            public int compare(MapLevel lhs, MapLevel rhs) {
                return lhs.getDisplayOrder() - rhs.getDisplayOrder();
            }
        });
        return levels;
    }
}
