/*
 * Publishes a message, with an optional photo, through FacebookSessionManager on the
 * IntentService's worker thread; createIntent packs the message and the photo URI as extras for
 * startService.
 */
package me.welretor.api.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import me.welretor.social.FacebookSessionManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Publishes a post (text and optional photo) to the user's Facebook account.
 */
public class PublishToFacebookService extends IntentService {

    private static final String TAG = LogUtils.getTag(PublishToFacebookService.class);
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_PHOTO = "photo";

    public PublishToFacebookService() {
        super("PublishToFacebookService");
    }

    public static Intent createIntent(Context context, String message, Uri photoUri) {
        // The URI is stored as a Parcelable extra and read back with getParcelableExtra.
        return new Intent(context, PublishToFacebookService.class).putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_PHOTO, photoUri);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null photo URI means text only; if reading the photo fails, the error is logged and
        // publishing still goes ahead with a null photo.
        Uri photoUri = intent.getParcelableExtra(EXTRA_PHOTO);
        byte[] photo = null;
        if (photoUri != null) {
            try {
                photo = ImageUploadService.readBytes(this, photoUri);
            } catch (Exception e) {
                DDLog.e(TAG, e.getMessage(), e);
            }
        }
        FacebookSessionManager.publish(getApplicationContext(), intent.getStringExtra(EXTRA_MESSAGE), photo);
    }
}
