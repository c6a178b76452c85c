package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;

import me.welretor.activity.BaseFragmentActivity;

/**
 * Shows a user's profile. Compile-only for now.
 */
public class ProfileDisplayFragmentActivity extends BaseFragmentActivity {

    public static Intent createProfileActivityIntent(String userId, Context context) {
        return new Intent(context, ProfileDisplayFragmentActivity.class);
    }
}
