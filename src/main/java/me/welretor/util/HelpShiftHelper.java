package me.welretor.util;

import android.app.Activity;

import com.helpshift.Helpshift;

import me.welretor.WelreTorApplication;

/**
 * Entry point to the support chat (Helpshift): the count of unread support replies, the inbox
 * (the current conversation) and a new conversation with support.
 */
public class HelpShiftHelper {

    public int getCacheNotificationCount() {
        // Reads through the application instance, so no activity is needed for the count.
        return Helpshift.getNotificationCount(WelreTorApplication.getInstance());
    }

    public void showInbox(Activity activity) {
        Helpshift.showConversation(activity);
    }

    public void showSupport(Activity activity) {
        Helpshift.showNewConversation(activity);
    }
}
