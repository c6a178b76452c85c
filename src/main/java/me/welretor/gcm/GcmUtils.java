/*
 * Two static helpers for push setup: one tests whether the GCM client class can be loaded, the
 * other asks GCM for a registration id for the app's sender id on a new thread and stores it
 * through StateManager.
 */
package me.welretor.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.util.DDLog;

/**
 * Registration with Google Cloud Messaging for push notifications.
 */
public class GcmUtils {

    private static final String TAG = "GcmUtils";

    /** True when the messaging library is present in the app. */
    public static boolean checkPlayServices(Context context) {
        try {
            // Loading by name throws ClassNotFoundException when the class is absent, which is
            // mapped to false.
            Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
            return true;
        } catch (ClassNotFoundException e) {
            DDLog.w(TAG, "Google Play services are not available");
            return false;
        }
    }

    /** Registers on a background thread and keeps the registration id. */
    public static void registerInBackground(final GoogleCloudMessaging gcm) {
        final Context context = WelreTorApplication.getInstance();
        // Without an application instance nothing is registered and nothing is logged.
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // register blocks on the network, which is why it runs on its own thread.
                    String regId = gcm.register(context.getString(R.string.gcm_sender_id));
                    StateManager.keepPushRegistrationId(context, regId);
                } catch (IOException e) {
                    // On failure StateManager is not called, so any previously stored id stays as
                    // it was and no retry is made here.
                    DDLog.e(TAG, "Push registration failed: " + e.getMessage(), e);
                }
            }
        }, "gcm-register").start();
    }
}
