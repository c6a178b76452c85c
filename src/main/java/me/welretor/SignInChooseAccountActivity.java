/*
 * Shows the sign-in accounts as tappable rows, plus a button to enter another address, a guest
 * link when enabled, and privacy and support links. Accounts arrive from SigninAccountHelper
 * through onAccountsRetrieved, and an empty result sends the user straight to the enter-email
 * screen. Tapping a row calls the base authenticate with that row's address. The base callbacks
 * then finish with RESULT_OK or show an alert. On a configuration change the layout is rebuilt
 * from the kept account list and mShownAlert.
 */
package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.Metric;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.WebViewActivity;

public class SignInChooseAccountActivity extends SignInBaseActivity implements SigninAccountHelper.SigninAccountsListListener {

	/**
	 * Request code for the enter-email screen, used by the button and the no-accounts redirect and
	 * checked in onActivityResult.
	 */
	private static final int ENTER_EMAIL_ADDRESS_ACTIVITY = 0;
	/**
	 * mShownAlert holds 0 for no alert, NO_ACCESS or GENERIC_ERROR. The layout is
	 * rebuilt from this value after a configuration change.
	 */
	private static final int NO_ACCESS = 1;
	private static final int GENERIC_ERROR = 2;
	private List<SigninAccount> mAccounts;
    private TransitionDrawable mAlertTransitionDrawable;
	private TableLayout mAccountsList;
	private Button mUseAnotherAccount;
	private TextView mNoAccessAlertTextView;
	/**
	 * Lets anonymous click listeners use this activity as a Context.
	 */
	private Context mContext;
	private int mShownAlert = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_choose_account);
		mContext = this;
		mAccounts = new ArrayList<SigninAccount>();
		setupUI();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflating again replaces every view, so setupUI must rerun to find and wire the new
		// ones. The fetched accounts and mShownAlert carry over in the fields.
		setContentView(R.layout.signin_choose_account);
		setupUI();
	}
	
	private void setupUI() {
		
		mAlertTransitionDrawable = getAlertTransitionDrawable();
		
		// Inflated anew on each setup, so the button added to the new table has no parent from an
		// earlier layout; a view can have only one parent.
		mUseAnotherAccount = (Button) getLayoutInflater().inflate(R.layout.signin_use_another_account_button, null);
		
        final TextView guestModeTextView = (TextView) findViewById(R.id.signin_guest_mode);
        // The guest link is made visible only when the guest_mode_enabled resource is true.
        boolean guestModeEnabled = getResources().getBoolean(R.bool.guest_mode_enabled);
        if (guestModeEnabled)
        {
        	guestModeTextView.setVisibility(View.VISIBLE);
        }
		final TextView privacyPolicyTextView = (TextView) findViewById(R.id.signin_privacy_policy);
		mAccountsList = (TableLayout) findViewById(R.id.signin_accounts_list);
		final TextView emailSupportTextView = (TextView) findViewById(R.id.signin_email_support);
		mNoAccessAlertTextView = (TextView) findViewById(R.id.signin_no_access_text);
		final View noAccessContainer = findViewById(R.id.signin_no_access_container);

		privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		emailSupportTextView.setPaintFlags(emailSupportTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		mUseAnotherAccount.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Metric.Builder.create()
						      .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
						      .setIdentifier("anotheraccountbutton")
						      .addMetadata("view", "accountpicker")
						      .track();
				
				Intent intent = new Intent(mContext, SigninEnterEmailActivity.class);
				startActivityForResult(intent, ENTER_EMAIL_ADDRESS_ACTIVITY);
			}
		});

		privacyPolicyTextView.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				Metric.Builder.create()
					      .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
					      .setIdentifier("privacypolicy")
					      .addMetadata("view", "accountpicker")
					      .track();
				startActivity(WebViewActivity.createIntent(mContext, getResources().getString(R.string.privacy_policy_url)));
			}
		});

		emailSupportTextView.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				sendSupportEmail();
				Metric.Builder.create()
			      .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
			      .setIdentifier("emailsupport")
			      .addMetadata("view", "accountpicker")
			      .track();
			}
		});
		guestModeTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				authenticateGuest();
			}
		});

		// On first creation mAccounts is an empty list, so accounts are always fetched. After a
		// configuration change the kept list is redrawn without a new fetch.
		if (mAccounts == null || mAccounts.isEmpty())
			SigninAccountHelper.getUserAccounts(this, this);
		else
			onAccountsRetrieved(mAccounts);

		// Each setup gets a new transition drawable, so a restored alert replays its fade from
		// transparent.
		noAccessContainer.setBackgroundDrawable(mAlertTransitionDrawable);

		if (mShownAlert == NO_ACCESS) {
			showNoAccessAlert();

		} else if (mShownAlert == GENERIC_ERROR) {
			showGenericAlert();

		}
		
	}
	
	@Override
	public void onAccountsRetrieved(List<SigninAccount> accounts) {
		mAccounts = accounts;
		if (mAccounts == null || mAccounts.isEmpty()) {
			Intent intent = new Intent(mContext, SigninEnterEmailActivity.class);
			// NEW_TASK with CLEAR_TASK clears the task the enter-email screen opens in before it
			// starts.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(intent, ENTER_EMAIL_ADDRESS_ACTIVITY);
		} else {
			fillAccountListView();
		}
	}
	
	private void fillAccountListView() {
		if (mAccounts != null && !mAccounts.isEmpty()) {
			
			TableLayout.LayoutParams params = new TableLayout.LayoutParams();
			params.setMargins(
				getResources().getDimensionPixelSize(R.dimen.v3_center_margin), 
				0, 
				getResources().getDimensionPixelSize(R.dimen.v3_center_margin), 
				getResources().getDimensionPixelSize(R.dimen.v3_list_bottom_margin));
			
			// All account rows share one params object. The button row is added after them even if
			// no account rows were added.
			for (SigninAccount account : mAccounts) {
				// indexOf gives the first position of an equal account. For [A, B, A], where the
				// third equals the first, the rows report indices 0, 1 and 0.
				mAccountsList.addView(getAccountView(account, mAccounts.indexOf(account)), params);
			}
		}
		
		TableLayout.LayoutParams useAnotherAccountParams = new TableLayout.LayoutParams();
		useAnotherAccountParams.setMargins(
				getResources().getDimensionPixelSize(R.dimen.v3_center_button_margin), 
				0, 
				getResources().getDimensionPixelSize(R.dimen.v3_center_button_margin), 
				0);
		
		mAccountsList.addView(mUseAnotherAccount, useAnotherAccountParams);
		
	}
	
	private View getAccountView(final SigninAccount account, final int index) {
		
		
		View accountView = getLayoutInflater().inflate(R.layout.signin_account_item, null);
		ImageView picture = ((ImageView) accountView.findViewById(R.id.signin_account_picture));
		TextView name = ((TextView) accountView.findViewById(R.id.signin_account_name));
		TextView email = ((TextView) accountView.findViewById(R.id.signin_account_email));
		
		// With no first or last name, the address is shown as the name and the address line is
		// hidden. With no address either, both views keep their layout text.
		if (account.getFirstName() == null && account.getLastName() == null) {
			if (account.getEmail() != null) {
				name.setText(account.getEmail());
				email.setVisibility(View.GONE);
			}
		} else {
			// A space follows only a first name: Ann and Lee give "Ann Lee", Ann alone gives "Ann
			// ", and Lee alone gives "Lee". The picture is set only in this branch.
			String firstName = "";
			String lastName = "";
			if (account.getFirstName() != null) {
				firstName = account.getFirstName() + " ";
			}
			if (account.getLastName() != null) {
				lastName = account.getLastName();
			}
			if (account.getEmail() != null) {
				email.setText(account.getEmail());
			} 
			if (account.getProfilePictureUri() != null) {
				picture.setImageURI(account.getProfilePictureUri());
			}
			name.setText(firstName + lastName);
		}
		
		accountView.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				
				Metric.Builder.create()
				      .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
				      .setIdentifier("accountselectbutton")
				      .addMetadata("view", "accountpicker")
				      .addMetadata("rowindex", "" + index)
				      .track();
				
				String emailAddress = account.getEmail();
				// No password is sent. The base class first matches the address against the stored
				// user, and otherwise passes null to the server call.
				authenticate(emailAddress, null);
			}
		});
		
		return accountView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ENTER_EMAIL_ADDRESS_ACTIVITY:
				// Only an OK result from the enter-email screen ends this screen with OK; any
				// other result leaves the picker open.
				if (resultCode == RESULT_OK)
				{
					setResult(RESULT_OK);
					finish();
				}
				break;
		}
	}

	@Override
	protected void onAuthenticationSuccess(GlobalUser globalUser) {
		// saveGlobalUser also keeps the username, then RESULT_OK tells the caller sign-in is done.
		saveGlobalUser(globalUser);
		setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onAuthenticationError(String emailAddress, ResponseException responseException) {
		// Code 1404 still ends with RESULT_OK after keeping the address as the username. Code 1405
		// shows the no-access message, and any other code shows the generic error.
		if (responseException.getErrorCode() == 1404) {
			StateManager.keepUsername(this,emailAddress);
			setResult(RESULT_OK);
			finish();
		}
		else if (responseException.getErrorCode() == 1405) {
			showNoAccessAlert();
		} else {
			showGenericAlert();
		}
	}

	private void showGenericAlert() {
		// Recording the alert before showing it lets setupUI show it again after the layout is
		// rebuilt.
		mShownAlert = GENERIC_ERROR;
		showAlert(R.string.generic_error_message);
	}

	private void showNoAccessAlert() {
		mShownAlert = NO_ACCESS;
		showAlert(R.string.email_does_not_have_access);
	}

	private void showAlert(int messageResId) {
		mNoAccessAlertTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		// The background fades to the alert colour over the v3_animation_duration value while the
		// text fades in.
		mAlertTransitionDrawable.startTransition(getResources().getInteger(R.integer.v3_animation_duration));
		mNoAccessAlertTextView.setText(messageResId);
		mNoAccessAlertTextView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Tracked on every resume, so coming back from another screen counts as another page view.
		Metric.Builder.create()
	      .setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
	      .setIdentifier("accountpicker")
	      .track();
	}

}
