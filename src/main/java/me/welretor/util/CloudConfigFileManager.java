/*
 * Persists the downloaded cloud config as one JSON file in the app's files directory and answers
 * single settings from it. Each lookup reads and parses the whole file again. String lookups fall
 * back to the caller's default when the file is absent, unreadable or lacks the key, and boolean
 * lookups parse the string. getEventConfig only delegates to EventConfigManager.
 */
package me.welretor.util;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.welretor.EventConfigManager;
import me.welretor.api.model.Admin;
import me.welretor.cloudconfig.CloudConfigSetting;

/**
 * Keeps the current event's cloud config in a file and answers its settings.
 */
public class CloudConfigFileManager {

    private static final String TAG = LogUtils.getTag(CloudConfigFileManager.class);

    private static File getConfigFile(Context context) {
        // A single fixed name in internal storage, so each save replaces the previous config.
        return new File(context.getFilesDir(), "cloudconfig.json");
    }

    public static void saveConfig(Context context, JsonObject config) throws IOException {
        // Writes the whole object as UTF-8 text, replacing any earlier contents of the file.
        Files.write(getConfigFile(context).toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Admin getEventConfig(Context context) {
        return EventConfigManager.getInstance(context).getEventConfig();
    }

    public static String getSetting(Context context, CloudConfigSetting setting) {
        return getSetting(context, setting, null);
    }

    public static String getSetting(Context context, CloudConfigSetting setting, String defaultValue) {
        File file = getConfigFile(context);
        // Before the first successful save there is no file, so every setting returns its default.
        if (file.exists()) {
            try {
                JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonElement value = config.get(setting.getKey());
                // A JSON null counts the same as a missing key.
                if (value != null && !value.isJsonNull()) {
                    // getAsString also turns numbers and booleans into text, e.g. true becomes
                    // "true"; a nested object throws and is caught below.
                    return value.getAsString();
                }
            } catch (Exception e) {
                // Any read or parse failure is logged and treated as a missing setting.
                DDLog.e(TAG, e.getMessage(), e);
            }
        }
        return defaultValue;
    }

    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting) {
        return isSettingEnabled(context, setting, false);
    }

    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting, boolean defaultValue) {
        String value = getSetting(context, setting);
        // parseBoolean is true only for "true" in any case; any other present value, e.g. "yes",
        // gives false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
