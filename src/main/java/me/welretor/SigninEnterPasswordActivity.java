/*
 * Second sign-in step: takes a password for the username read from StateManager and submits both
 * through the inherited authenticate, with the result arriving in onAuthenticationSuccess or
 * onAuthenticationError. As in the email step, setupUI rebuilds the screen on each configuration
 * change and carries the typed password, the alert flag and the alert message across. The
 * reset-password link opens a configured web page or, when that URL string is blank, a
 * confirmation dialog that calls ServerApi.resetPasswordV2. Alerts empty the password field and
 * animate a text view and a background TransitionDrawable, and typing again hides them.
 */
package me.welretor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.WebViewActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class SigninEnterPasswordActivity extends SignInBaseActivity {

    private EditText mPasswordEditText;
    private View mIncorrectPasswordContainer;
    private TextView mEmailSupportTextView;
    private TextView mForgotPasswordTextView;
    private TextView mIncorrectPasswordTextView;
    private Button mContinue;

    private TransitionDrawable mAlertTransitionDrawable;

    /**
     * Together with mAlertMessageResId, lets setupUI show the same message again after a rebuild.
     */
    private boolean mAlertShowing;
    private int mAlertMessageResId;
    /**
     * Loaded from StateManager on the first setupUI only and kept across rebuilds; it feeds the
     * reset label, authenticate, resetPassword and the support email.
     */
    private String mUsername;
    /**
     * Lets the text-field metric fire once per activity instance, across rebuilds.
     */
    private boolean misTextEnterActionTracked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupUI();
    }

    private void setupUI() {
        mAlertTransitionDrawable = getAlertTransitionDrawable();

        // Read from the old view before setContentView replaces it; on the first call the field is
        // null and nothing is restored.
        String passwordText = null;
        if (mPasswordEditText != null) {
            passwordText = mPasswordEditText.getText().toString();
        }

        setContentView(R.layout.signin_enter_password);

        if (mUsername == null) {
            mUsername = StateManager.getUsername(this);
        }

        mForgotPasswordTextView = (TextView) findViewById(R.id.signin_forgot_password);
        mEmailSupportTextView = (TextView) findViewById(R.id.signin_email_support);
        mIncorrectPasswordTextView = (TextView) findViewById(R.id.signin_incorrect_password);
        mPasswordEditText = (EditText) findViewById(R.id.signin_password);
        mContinue = (Button) findViewById(R.id.signin_continue);
        mIncorrectPasswordContainer = findViewById(R.id.signin_reset_password_container);

        mForgotPasswordTextView.setText(String.format(Locale.getDefault(), getString(R.string.reset_password_for_email), mUsername));
        // Each rebuild gives the new container the fresh drawable from getAlertTransitionDrawable.
        // It is attached before the alert is re-shown, so the transition runs on the drawable that
        // is actually visible.
        mIncorrectPasswordContainer.setBackgroundDrawable(mAlertTransitionDrawable);

        // Re-showing the alert calls showAlert, which clears the password field. The text restored
        // at the end of setupUI comes later and refills it.
        if (mAlertShowing) {
            showAlert(mAlertMessageResId);
        }

        mForgotPasswordTextView.setPaintFlags(mForgotPasswordTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mEmailSupportTextView.setPaintFlags(mEmailSupportTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackContinueButton("default");
                String password = mPasswordEditText.getText().toString();
                // The button's enabled state comes from onTextChanged, which enables it while the
                // field holds any text.
                authenticate(mUsername, password);
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!misTextEnterActionTracked) {
                    Metric.Builder.create()
                            .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                            .setIdentifier("enterpasswordtextfield")
                            .addMetadata("view", "enterpassword")
                            .track();
                    misTextEnterActionTracked = true;
                }

                if (mContinue != null) {
                    // Any non-empty text enables Continue; the password itself is not checked on
                    // this screen.
                    boolean continueButtonEnabled = (s.length() > 0);
                    mContinue.setEnabled(continueButtonEnabled);
                }

                // showAlert empties the field with setText(""), which arrives here with length 0:
                // Continue is disabled and the alert just shown stays up.
                if (s.length() > 0) {
                    if (mIncorrectPasswordTextView.getVisibility() == View.VISIBLE) {
                        hideAlert();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard metric is recorded for any editor action, before actionId is
                // checked; only IME_ACTION_DONE submits.
                trackContinueButton("keyboard");
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    String password = mPasswordEditText.getText().toString();

                    authenticate(mUsername, password);
                }
                // Returning false does not consume the action, so the editor still performs its
                // default handling.
                return false;
            }
        });

        mForgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Metric.Builder.create()
                        .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                        .setIdentifier("resetpasswordbutton")
                        .addMetadata("view", "enterpassword")
                        .track();

                // StringUtils.isNotBlank is false for null, empty or whitespace-only text. A real
                // URL opens in WebViewActivity; otherwise the in-app confirmation dialog is used.
                final String ssoUrl = getString(R.string.sso_reset_password_url);

                if (StringUtils.isNotBlank(ssoUrl)) {
                    Intent intent = WebViewActivity.createIntent(SigninEnterPasswordActivity.this, ssoUrl);
                    startActivity(intent);
                } else {
                    showResetPasswordAlert();
                }
            }
        });

        mEmailSupportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support email is started with the stored username rather than anything typed
                // on this screen.
                sendSupportEmail(mUsername);
            }
        });

        // Setting the text fires onTextChanged. This re-enables Continue when the text is not
        // empty and hides any alert that was just shown again.
        if (passwordText != null) {
            mPasswordEditText.setText(passwordText);
        }
        mPasswordEditText.requestFocus();
    }

    /**
     * The title repeats the link's formatted text. The positive button records a metric and calls
     * resetPassword, and the negative button only records a metric.
     */
    private void showResetPasswordAlert() {
        AlertDialog.Builder forgotPasswordAlert = new AlertDialog.Builder(this)
                .setTitle(String.format(Locale.getDefault(), getString(R.string.reset_password_for_email), mUsername))
                .setMessage(R.string.a_new_password_will_be_sent_to_your_email_)
                .setPositiveButton(R.string.login_reset_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Metric.Builder.create()
                                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                                .setIdentifier("submitresetpasswordbutton")
                                .addMetadata("view", "enterpassword")
                                .track();
                        resetPassword();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Metric.Builder.create()
                                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                                .setIdentifier("cancelresetpasswordbutton")
                                .addMetadata("view", "enterpassword")
                                .track();
                    }
                });
        forgotPasswordAlert.show();
    }

    private void resetPassword() {
        // The two string resources are handed to the callback base class. onResult adds nothing,
        // and onError reacts only to code 1106 with a toast; other errors get no handling here.
        ServerApi.resetPasswordV2(mUsername, new NetworkRequestProgressDialogCallback<Boolean>(this, R.string.sending_reset_password_email_, R.string.password_reset_email_sent) {

            @Override
            public void onResult(ApiResponse<Boolean> response) {}

            @Override
            public void onError(ResponseException e) {
                if (e.getErrorCode() == 1106) {
                    Toast.makeText(SigninEnterPasswordActivity.this, getResetPasswordBadEmailAddressMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The wording follows username mode, and mUsername is substituted into either string.
     */
    private String getResetPasswordBadEmailAddressMessage() {
        final String resetPasswordBadEmailAddressMessage;
        if (isUsingUserName()) {
            resetPasswordBadEmailAddressMessage = getString(R.string.username_does_not_exist, mUsername);
        } else {
            resetPasswordBadEmailAddressMessage = getString(R.string.email_address_s_does_not_exist, mUsername);
        }
        return resetPasswordBadEmailAddressMessage;
    }

    @Override
    protected void onAuthenticationSuccess(GlobalUser globalUser) {
        saveGlobalUser(globalUser);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onAuthenticationError(final String emailAddress, ResponseException exception) {
        // Code 1401 hides the keyboard and shows the incorrect-password alert, which also empties
        // the field; any other code gets the generic alert.
        if (exception.getErrorCode() == 1401) {
            UIUtils.hideKeyboard(this);
            showIncorrectPasswordAlert();
        } else {
            showGenericAlert();
        }
    }

    private void showGenericAlert() {
        showAlert(R.string.generic_error_message);
    }

    private void showIncorrectPasswordAlert() {
        showAlert(R.string.incorrect_password);
    }

    /**
     * Every alert clears the password field and sets mAlertShowing, so a generic
     * error is also shown again after a rebuild, with its own message.
     */
    private void showAlert(int messageResId) {
        mAlertShowing = true;
        mAlertMessageResId = messageResId;
        mPasswordEditText.setText("");
        mIncorrectPasswordTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        mAlertTransitionDrawable.startTransition(getResources().getInteger(R.integer.v3_animation_duration));
        mIncorrectPasswordTextView.setText(messageResId);
        mIncorrectPasswordTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the flag is cleared; mAlertMessageResId keeps its old value until the next showAlert
     * overwrites it, and a rebuild reads it only while the flag is set.
     */
    private void hideAlert() {
        mAlertShowing = false;
        mIncorrectPasswordTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        mAlertTransitionDrawable.reverseTransition(getResources().getInteger(R.integer.v3_animation_duration));
        mIncorrectPasswordTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, including returns from the web view, so each return is another
        // page view.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                .setIdentifier("enterpassword")
                .track();
    }

    /**
     * Shared by the Continue button, which passes "default", and the keyboard action, which passes
     * "keyboard", so both submit paths land under one identifier.
     */
    private void trackContinueButton(String buttonType) {
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("submitpasswordbutton")
                .addMetadata("view", "enterpassword")
                .addMetadata("buttontype", buttonType)
                .track();
    }
}
