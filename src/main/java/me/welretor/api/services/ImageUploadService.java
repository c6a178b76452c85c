package me.welretor.api.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Uploads the photo of a post after the post itself was created.
 */
public class ImageUploadService extends IntentService {

    public ImageUploadService() {
        super("ImageUploadService");
    }

    public static void uploadCheckinPhoto(Context context, String checkinId, Uri photoUri) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
