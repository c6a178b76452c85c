package me.welretor.api.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Publishes a post (text and optional photo) to the user's Facebook account.
 */
public class PublishToFacebookService extends IntentService {

    public PublishToFacebookService() {
        super("PublishToFacebookService");
    }

    public static Intent createIntent(Context context, String message, Uri photoUri) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
