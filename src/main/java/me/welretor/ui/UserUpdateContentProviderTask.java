package me.welretor.ui;

import android.content.Context;
import android.os.AsyncTask;

import me.welretor.api.model.v2.User;

/**
 * Writes an updated user to the content provider off the main thread. Compile-only for now.
 */
public class UserUpdateContentProviderTask extends AsyncTask<User, Void, Void> {

    public UserUpdateContentProviderTask(Context context) {
    }

    @Override
    protected Void doInBackground(User... users) {
        return null;
    }
}
