// Stand-in for Google Play services GCM (not served by Maven): no push service, register makes a local token.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleCloudMessaging();
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        return "local-" + UUID.randomUUID();
    }
}
