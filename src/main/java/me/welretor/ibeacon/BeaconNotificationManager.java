package me.welretor.ibeacon;

import android.content.Context;

/**
 * Shows the notifications for beacon messages. Compile-only for now.
 */
public class BeaconNotificationManager {

    public BeaconNotificationManager(Context context) {
    }
}
