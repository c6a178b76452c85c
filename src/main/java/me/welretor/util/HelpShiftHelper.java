package me.welretor.util;

import android.app.Activity;

/**
 * Entry point to the support inbox. Compile-only for now.
 */
public class HelpShiftHelper {

    public int getCacheNotificationCount() {
        return 0;
    }

    public void showInbox(Activity activity) {
    }

    public void showSupport(Activity activity) {
    }
}
