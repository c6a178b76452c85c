package me.welretor.util;

/**
 * Reports handled exceptions; there is no crash reporting service, so they are logged.
 */
public class CrashReportUtils {

    public static void reportException(Throwable t) {
        // The throwable's text goes into the message and its stack trace into the log entry.
        DDLog.e(DDLog.DEFAULT_TAG, "Handled exception: " + t, t);
    }
}
