/*
 * Handles each push intent on IntentService's worker thread. onHandleIntent reads the "message"
 * extra, starts a notifications fetch and posts a status-bar notification through
 * sendNotification. At the end it releases the wake lock that GcmBroadcastReceiver took, whether
 * or not a message was present.
 */
package me.welretor.pinnacle2014;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import me.welretor.R;
import me.welretor.notifications.NotificationFragmentActivity;
import me.welretor.notifications.NotificationsManager;

/**
 * Handles the push messages that GcmBroadcastReceiver forwards: fetches the new notifications,
 * posts the message in the status bar (a tap opens the notifications screen) and then releases
 * the receiver's wake lock.
 */
public class GcmIntentService extends IntentService {

    public static final String EXTRA_MESSAGE = "message";
    /**
     * A single fixed id, so each new push replaces the earlier status-bar notification instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "notifications";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String message = extras == null ? null : extras.getString(EXTRA_MESSAGE);
        // Pushes with no message text are neither fetched for nor shown.
        if (message != null) {
            // The fetch runs through a network callback; the notification is posted without
            // waiting for it.
            new NotificationsManager().fetchNotifications();
            sendNotification(message);
        }
        // This has to run on every path, or the wake lock taken by the receiver stays held.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    @SuppressWarnings("deprecation")
    private void sendNotification(String message) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT reuses the one pending intent for request code 0, and FLAG_IMMUTABLE
        // keeps other apps from changing its intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotificationFragmentActivity.createIntent(this),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a notification needs a channel; creating one whose id already
            // exists makes no second channel, so this call is repeated on each push.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.notifications),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // setAutoCancel removes the notification once it is tapped, and BigTextStyle shows the
        // full message when expanded.
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
