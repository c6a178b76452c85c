package me.welretor.pinnacle2014;

import android.app.IntentService;
import android.content.Intent;

/**
 * Handles the push messages that GcmBroadcastReceiver forwards. Compile-only for now.
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
