package me.welretor.social;

import android.content.Context;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;

/**
 * Updates the user's social account data on the server and hands the user it returns to the
 * caller's UpdateUserCallback.
 */
public class BaseSocialProvider {

    /**
     * Removes the user's token for the partner; the callback gets the user without it. On an
     * error the callback is not called.
     */
    public static void deleteToken(Context context, OAuthPartner partner, final UpdateUserCallback callback) {
        ServerApi.deleteOAuthToken(partner, new NetworkRequestProgressDialogCallback<User>(context, R.string.update_user) {
            @Override
            public void onResult(ApiResponse<User> response) {
                callback.userUpdated(response.getValue());
            }

            @Override
            public void onError(ResponseException exception) {
            }
        });
    }

    /**
     * Sends one user field to the server; the callback gets the updated user, or null on an error.
     */
    public void updateUser(String key, String value, Context context, final UpdateUserCallback updateUserCallback) {
        // Each call sends a single field, so several fields need several requests, each with its
        // own progress dialog.
        ServerApi.updateUserField(key, value, new NetworkRequestProgressDialogCallback<User>(context, R.string.update_user) {
            @Override
            public void onResult(ApiResponse<User> response) {
                updateUserCallback.userUpdated(response.getValue());
            }

            @Override
            public void onError(ResponseException exception) {
                // Null is the error signal, which a caller cannot tell apart from a success that
                // returned no user.
                updateUserCallback.userUpdated(null);
            }
        });
    }
}
