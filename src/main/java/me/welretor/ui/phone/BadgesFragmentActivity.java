package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;

import me.welretor.activity.BaseFragmentActivity;

/**
 * Lists a user's badges. Compile-only for now.
 */
public class BadgesFragmentActivity extends BaseFragmentActivity {

    public static Intent createBadgesFragmentIntent(String userId, Context context) {
        return new Intent(context, BadgesFragmentActivity.class);
    }
}
