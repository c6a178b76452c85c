package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;

import me.welretor.activity.BaseFragmentActivity;

/**
 * Shows a web page. Compile-only for now.
 */
public class WebsiteFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, WebsiteFragmentActivity.class);
    }
}
