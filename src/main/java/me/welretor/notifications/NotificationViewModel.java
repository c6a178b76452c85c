package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Date;

import me.welretor.api.model.v2.User;

/**
 * One notification row, read from a NotificationsTable cursor. Compile-only for now.
 */
public class NotificationViewModel {

    public NotificationViewModel(Cursor cursor) {
    }

    public String getId() {
        return null;
    }

    public boolean isHidden() {
        return false;
    }

    public User getSource() {
        return null;
    }

    public String getPostImageUrl() {
        return null;
    }

    public CharSequence getFullNotificationSpan(String eventName, Context context) {
        return null;
    }

    public Date getUpdated() {
        return null;
    }

    public Intent getNotificationIntent(Context context) {
        return null;
    }
}
