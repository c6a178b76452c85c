/*
 * Collects an email address, or a username when the base class reports username mode, and submits
 * it through the inherited authenticate with a null password; the outcome comes back through
 * onAuthenticationSuccess or onAuthenticationError. setupUI builds the whole screen and runs again
 * on every configuration change, carrying the typed text and the mAlertShowing flag over to the
 * new views. The Continue button's enabled state and the keyboard Done action both depend on
 * isContinueEnabled, which combines the address pattern, a validation switch and the optional
 * privacy-policy checkbox. Alerts fade a text view in and run a TransitionDrawable behind it, and
 * a non-empty edit hides them again.
 */
package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import me.welretor.analytics.Metric;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.WebViewActivity;

public class SigninEnterEmailActivity extends SignInBaseActivity {

    private Context mContext;
    private EditText mEmailEditText;
    private Button mContinue;
    private TextView mNoAccessAlertTextView;
    private CheckBox mPrivacyPolicyCheckbox;

    private TransitionDrawable mAlertTransitionDrawable;

    /**
     * Outlives the view rebuild in setupUI so the alert can be shown again on the new views;
     * showAlert sets it and hideAlert clears it.
     */
    private boolean mAlertShowing = false;
    /**
     * Lets the text-field metric fire once per activity instance; setupUI does not reset it, so a
     * rebuild does not count the field again.
     */
    private boolean misTextEnterActionTracked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setupUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback means the activity was not recreated, so fields keep their values while
        // setupUI inflates the layout again for the new configuration.
        setupUI();
    }

    private void setupUI() {
        // Fetched before the layout is replaced and attached to the new no-access container
        // further down, so showAlert and hideAlert animate the drawable that is on screen.
        mAlertTransitionDrawable = getAlertTransitionDrawable();

        // The text has to be read from the old view before setContentView discards it; on the
        // first call mEmailEditText is still null and nothing is restored.
        String emailText = null;
        if (mEmailEditText != null) {
            emailText = mEmailEditText.getText().toString();
        }

        setContentView(R.layout.signin_enter_email);

        mEmailEditText = (EditText) findViewById(R.id.signin_email);
        mContinue = (Button) findViewById(R.id.signin_continue);
        TextView emailSupportTextView = (TextView) findViewById(R.id.signin_email_support);
        mNoAccessAlertTextView = (TextView) findViewById(R.id.signin_no_access_text);
        View noAccessContainer = findViewById(R.id.signin_no_access_container);
        mPrivacyPolicyCheckbox = (CheckBox)findViewById(R.id.signin_privacy_policy_checkbox);
        TextView enterEmailTextView = (TextView) findViewById(R.id.enter_emailTextView);

        // Only the wording changes here; skipping the address pattern in username mode is handled
        // by shouldValidateEmailAddress.
        if (isUsingUserName()) {
            enterEmailTextView.setText(getResources().getString(R.string.enter_username));
            mEmailEditText.setHint(getResources().getString(R.string.username));
        }

        TextView privacyPolicyTextView;
        // A boolean resource picks either the text beside the checkbox or a standalone text view
        // as the privacy-policy link; whichever is picked gets the underline and click handler
        // below.
        if (privacyPolicyCheckboxEnabled()) {
            findViewById(R.id.privacy_policy_checkbox_layout).setVisibility(View.VISIBLE);
            privacyPolicyTextView = (TextView) findViewById(R.id.signin_privacy_policy_checkbox_text);
        } else {
            findViewById(R.id.signin_privacy_policy).setVisibility(View.VISIBLE);
            privacyPolicyTextView = (TextView) findViewById(R.id.signin_privacy_policy);
        }

        emailSupportTextView.setPaintFlags(emailSupportTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Metric.Builder.create()
                        .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                        .setIdentifier("submitemailbutton")
                        .addMetadata("view", "enteremail")
                        .addMetadata("buttontype", "default")
                        .track();
                // No check is made here: the button's enabled state, kept by toggleContinueButton,
                // is the gate, and the raw text is submitted with a null password.
                String emailAddress = mEmailEditText.getText().toString();
                authenticate(emailAddress, null);
            }
        });

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Metric.Builder.create()
                        .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                        .setIdentifier("privacypolicy")
                        .addMetadata("view", "enteremail")
                        .track();
                Intent intent = WebViewActivity.createIntent(mContext, getResources().getString(R.string.privacy_policy_url));
                startActivity(intent);
            }
        });

        emailSupportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Metric.Builder.create()
                        .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                        .setIdentifier("emailsupport")
                        .addMetadata("view", "enteremail")
                        .track();
                // The current field text, which may be empty, is handed to sendSupportEmail.
                sendSupportEmail(mEmailEditText.getText().toString());
            }
        });

        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toggleContinueButton();
                if (!misTextEnterActionTracked) {
                    Metric.Builder.create()
                            .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                            .setIdentifier("enteremailtextfield")
                            .addMetadata("view", "enteremail")
                            .track();
                    misTextEnterActionTracked = true;
                }

                // An edit that leaves the field empty keeps a visible alert; any non-empty edit
                // hides it.
                if (s.length() > 0) {
                    if (mNoAccessAlertTextView.getVisibility() == View.VISIBLE) {
                        hideAlert();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String emailAddress = mEmailEditText.getText().toString();

                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard action does not go through the button's enabled state, so the
                    // checkbox and the address are checked here before submitting.
                    boolean checkedPrivacyPolicy = (!privacyPolicyCheckboxEnabled()) || (privacyPolicyCheckboxEnabled() && mPrivacyPolicyCheckbox.isChecked());

                    if (checkedPrivacyPolicy && isContinueEnabled(emailAddress)) {

                        Metric.Builder.create()
                                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                                .setIdentifier("submitemailbutton")
                                .addMetadata("view", "enteremail")
                                .addMetadata("buttontype", "keyboard")
                                .track();
                        authenticate(emailAddress, null);
                    }
                }
                // Returning false does not consume the action, so the editor still performs its
                // default handling.
                return false;
            }
        });

        // Restoring fires onTextChanged, which sets the button state; this happens before the
        // alert is shown again below, so the restored text cannot hide it.
        if (emailText != null) {
            mEmailEditText.setText(emailText);
        }
        mEmailEditText.requestFocus();

        noAccessContainer.setBackgroundDrawable(mAlertTransitionDrawable);

        if (mAlertShowing) {
            showNoAccessAlert();
        }

        // Ticking or unticking the box re-evaluates Continue, because isContinueEnabled requires
        // it to be checked whenever the checkbox is enabled.
        mPrivacyPolicyCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContinueButton();
            }
        });
    }

    @Override
    protected void onAuthenticationSuccess(GlobalUser globalUser) {
        saveGlobalUser(globalUser);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onAuthenticationError(final String emailAddress, ResponseException exception) {
        // Code 1404 is not shown as an error: the entered value is stored with
        // StateManager.keepUsername and the activity finishes with RESULT_OK. Code 1405 gives the
        // no-access alert and every other code the generic one.
        if (exception.getErrorCode() == 1404) {
            StateManager.keepUsername(this, emailAddress);
            setResult(RESULT_OK);
            finish();
        } else if(exception.getErrorCode() == 1405) {
            showNoAccessAlert();
        } else if(exception.getErrorCode() == 1405) {
            showNoAccessAlert();
        } else {
            showGenericAlert();
        }
    }

    private void showGenericAlert() {
        showAlert(R.string.generic_error_message);
    }

    private void showNoAccessAlert() {
        if (isUsingUserName()) {
            showAlert(R.string.username_does_not_have_access);
        } else {
            showAlert(R.string.email_does_not_have_access);
        }
    }

    /**
     * Every alert, the generic one included, sets mAlertShowing. After a rebuild it is
     * shown again as the no-access message.
     */
    private void showAlert(int messageResId) {
        mAlertShowing = true;
        mNoAccessAlertTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        // The background runs between the drawable's two layers over the same resource duration
        // that hideAlert uses to reverse it.
        mAlertTransitionDrawable.startTransition(getResources().getInteger(R.integer.v3_animation_duration));
        mNoAccessAlertTextView.setText(messageResId);
        mNoAccessAlertTextView.setVisibility(View.VISIBLE);
    }

    private void hideAlert() {
        // Cleared so that a later rebuild in setupUI does not bring the alert back.
        mAlertShowing = false;
        mNoAccessAlertTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        mAlertTransitionDrawable.reverseTransition(getResources().getInteger(R.integer.v3_animation_duration));
        mNoAccessAlertTextView.setVisibility(View.INVISIBLE);
    }

    private boolean shouldValidateEmailAddress() {
        // The pattern check applies only when the resource switch is on and the screen is not in
        // username mode.
        return getResources().getBoolean(R.bool.validate_email_addresses) && !isUsingUserName();
    }

    private void toggleContinueButton() {
        String email = mEmailEditText.getText().toString();
        if (mContinue != null) {
            mContinue.setEnabled(isContinueEnabled(email));
        }
    }

    private boolean isContinueEnabled(String email) {
        boolean enabled = false;
        if (email.length() > 0) {
            enabled = ((Patterns.EMAIL_ADDRESS.matcher(email).matches()) || (!shouldValidateEmailAddress()));
        }

        boolean privacyPolicyEnabled = privacyPolicyCheckboxEnabled();
        enabled = enabled && (!privacyPolicyEnabled || (privacyPolicyEnabled && mPrivacyPolicyCheckbox.isChecked()));

        return enabled;
    }

    private boolean privacyPolicyCheckboxEnabled() {
        return getResources().getBoolean(R.bool.privacy_policy_checkbox_enabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the web view or the mail app, so each
        // return counts as another page view.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                .setIdentifier("enteremail")
                .track();
    }
}
