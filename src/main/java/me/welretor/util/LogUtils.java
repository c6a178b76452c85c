package me.welretor.util;

public class LogUtils {

    /**
     * Log.isLoggable throws for longer tags on older Android versions.
     */
    private static final int MAX_TAG_LENGTH = 23;

    /** A log tag from the class name, cut to the length android.util.Log accepts. */
    public static String getTag(Class<?> cls) {
        String tag = "WR_" + cls.getSimpleName();
        // The cut keeps the "WR_" prefix and the first 20 characters of the class name.
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }
}
