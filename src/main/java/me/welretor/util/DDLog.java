/*
 * Thin wrappers over android.util.Log at debug, error and warning levels, with a default tag for
 * callers that give none.
 */
package me.welretor.util;

import android.util.Log;

/**
 * Logging facade over android.util.Log.
 */
public class DDLog {

    public static final String DEFAULT_TAG = "WelreTor";

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null"; Log throws on a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
