package me.welretor.ibeacon;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import me.welretor.R;
import me.welretor.api.model.BeaconMessage;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * Shows a {@link BeaconMessage} as a status-bar notification that opens the details of the
 * message's item. Each message has one notification, tagged with the message id, so showing it
 * again replaces it.
 */
public class BeaconNotificationManager {

    private static final int NOTIFICATION_ID = 0xBEAC;

    private final Context mContext;

    public BeaconNotificationManager(Context context) {
        mContext = context;
    }

    /**
     * Posts the notification of the message.
     *
     * @param beaconMessage the message of a newly seen beacon
     */
    public void showNotification(BeaconMessage beaconMessage) {
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, beaconMessage.getId().hashCode(),
                ItemDetailsFragmentActivity.createItemDetailsIntent(beaconMessage.getItemId(), mContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(beaconMessage.getTitle())
                .setContentText(beaconMessage.getText())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(beaconMessage.getText()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(beaconMessage.getId(), NOTIFICATION_ID, builder.build());
    }
}
