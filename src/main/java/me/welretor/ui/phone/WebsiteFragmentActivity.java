package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.ui.WebViewActivity;

/**
 * Shows a web page in a WebView under the title whose string resource id is in the int extra
 * "TITLE" (without it, the app's name).
 */
public class WebsiteFragmentActivity extends WebViewActivity {

    public static Intent createIntent(Context context, String url) {
        // Reuses the base intent, with the URL, but targets this class so the title handling below
        // applies.
        return WebViewActivity.createIntent(context, url).setClass(context, WebsiteFragmentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 means no title was given, and the base title stays.
        int title = getIntent().getIntExtra("TITLE", 0);
        if (title != 0) {
            setFlockActionBarTitle(title);
        }
    }
}
