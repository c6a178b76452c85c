/*
 * Forwards each received broadcast intent to GcmIntentService in this app's package, changing only
 * its target component, and starts that service through WakefulBroadcastReceiver.
 */
package me.welretor.pinnacle2014;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d("GcmIntentService","Onreceive");

        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        Log.d("GcmIntentService",context.getPackageName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success back to the sender when the broadcast is delivered as an ordered one.
        setResultCode(Activity.RESULT_OK);
    }
}
