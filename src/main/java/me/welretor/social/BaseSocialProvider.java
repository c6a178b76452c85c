package me.welretor.social;

import android.content.Context;

import me.welretor.api.model.v2.OAuthPartner;

/**
 * Updates the user's social account data on the server. Compile-only for now.
 */
public class BaseSocialProvider {

    public static void deleteToken(Context context, OAuthPartner partner, UpdateUserCallback callback) {
    }

    public void updateUser(String key, String value, Context context, UpdateUserCallback updateUserCallback) {
    }
}
