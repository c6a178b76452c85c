package me.welretor.ibeacon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import me.welretor.R;
import me.welretor.api.model.BeaconMessage;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * Shows a {@link BeaconMessage} as a status-bar notification that opens the details of the
 * message's item. Each message has one notification, tagged with the message id, so showing it
 * again replaces it.
 */
public class BeaconNotificationManager {

    /**
     * Shared by every message; the tag, the message id, is what tells their notifications apart.
     */
    private static final int NOTIFICATION_ID = 0xBEAC;
    private static final String CHANNEL_ID = "beacons";

    private final Context mContext;

    public BeaconNotificationManager(Context context) {
        mContext = context;
    }

    /**
     * Posts the notification of the message.
     *
     * @param beaconMessage the message of a newly seen beacon
     */
    @SuppressWarnings("deprecation")
    public void showNotification(BeaconMessage beaconMessage) {
        // The request code comes from the message id's hash so each message gets its own pending
        // intent; FLAG_UPDATE_CURRENT refreshes the item extra when an intent is reused.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, beaconMessage.getId().hashCode(),
                ItemDetailsFragmentActivity.createItemDetailsIntent(beaconMessage.getItemId(), mContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Required from Android O on. Creating a channel that already exists changes no more
            // than its name, so this can run on every notification.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.beacon_notifications), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(beaconMessage.getTitle())
                .setContentText(beaconMessage.getText())
                .setStyle(new Notification.BigTextStyle().bigText(beaconMessage.getText()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Posting again with the same tag and id replaces the earlier notification.
        notificationManager.notify(beaconMessage.getId(), NOTIFICATION_ID, builder.build());
    }
}
