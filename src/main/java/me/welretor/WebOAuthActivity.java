package me.welretor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * OAuth sign-in to a social partner; the int extra "MODE" picks the partner (1 Twitter,
 * 3 LinkedIn). The partner's authorization page sends the browser to the app's callback URL with
 * a token, which is stored on the user through the server; a RESULT_OK result carries the updated
 * User as "USER".
 */
public class WebOAuthActivity extends ActionBarActivity {

    private static final String[] PARTNERS = {null, "twitter", "facebook", "linkedin"};

    private String mPartner;
    private String mCallbackUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPartner = PARTNERS[getIntent().getIntExtra("MODE", 1)];
        mCallbackUrl = "welretor://oauth/" + mPartner;
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(mCallbackUrl)) {
                    return false;
                }
                storeToken(Uri.parse(url).getQueryParameter("oauth_token"));
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(ServerApi.getOAuthUrl(mPartner, mCallbackUrl));
    }

    private void storeToken(String token) {
        ServerApi.storeOAuthToken(mPartner, token, new NetworkRequestCallBack<User>() {
            @Override
            protected void handleResponse(ApiResponse<User> result) {
                User user = result.getValue();
                WelreTorApplication.getInstance().updateUser(user);
                setResult(RESULT_OK, new Intent().putExtra("USER", user));
                finish();
            }

            @Override
            protected void handleServerError(ResponseException error) {
                Toast.makeText(WebOAuthActivity.this, R.string.oauth_failed, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
