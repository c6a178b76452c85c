/*
 * Runs photo uploads on the IntentService's worker thread. uploadCheckinPhoto starts the service
 * with the photo's URI as the intent data and the checkin id as an extra; onHandleIntent reads the
 * whole photo into memory and passes it with the id to ServerApi. Outcomes are only logged.
 */
package me.welretor.api.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Uploads the photo of a post after the post itself was created.
 */
public class ImageUploadService extends IntentService {

    private static final String TAG = LogUtils.getTag(ImageUploadService.class);
    private static final String EXTRA_CHECKIN_ID = "checkinId";

    public ImageUploadService() {
        super("ImageUploadService");
    }

    public static void uploadCheckinPhoto(Context context, String checkinId, Uri photoUri) {
        context.startService(new Intent(context, ImageUploadService.class).setData(photoUri).putExtra(EXTRA_CHECKIN_ID, checkinId));
    }

    /**
     * Reads the content at uri fully into a byte array; try-with-resources closes the stream even
     * when reading throws. PublishToFacebookService uses it too.
     */
    static byte[] readBytes(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String checkinId = intent.getStringExtra(EXTRA_CHECKIN_ID);
        // If reading the photo fails, the IOException skips the upload entirely and is only
        // logged.
        try {
            ServerApi.uploadCheckinPhoto(checkinId, readBytes(this, intent.getData()), new NetworkRequestCallBack<Boolean>() {
                @Override
                protected void handleResponse(ApiResponse<Boolean> result) {
                    DDLog.d(TAG, "photo uploaded for " + checkinId);
                }

                @Override
                protected void handleServerError(ResponseException error) {
                    DDLog.e(TAG, error.getMessage(), error);
                }
            });
        } catch (IOException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }
}
