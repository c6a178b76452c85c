/*
 * Handles the sign-in steps that login screens share. onCreate makes sure a lasting install ID
 * exists. The two authenticate methods then log in as a guest or by email address through
 * ServerApi, store the first returned GlobalUser in StateManager, and pass it to the subclass.
 * Both methods read the install ID, so they must not run before onCreate. Results reach the
 * subclass only through the two abstract callbacks.
 */
package me.welretor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public abstract class SignInBaseActivity extends ActionBarActivity {

	/**
	 * Set once in onCreate, from StateManager or newly generated and saved there, so every login
	 * request from this install sends the same ID.
	 */
	private String mInstallId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Initialize the install ID so that we can always send it to authenticate
		if (StringUtils.isEmpty(StateManager.getInstallId(this))) {
			// A random UUID is made only when none is stored, and it is saved at once so later
			// launches reuse it.
			mInstallId = UUID.randomUUID().toString();
			StateManager.keepInstallId(this, mInstallId);
		} else {
			mInstallId = StateManager.getInstallId(this);
		}
	}

	protected void authenticateGuest() {
		ServerApi.authenticateGuest(mInstallId, new NetworkRequestProgressDialogCallback<List<GlobalUser>>(this, R.string.login_logging_in) {
			@Override
			public void onResult(ApiResponse<List<GlobalUser>> response) {
				// A null response, a null value or an empty list ends here with neither callback
				// called. When several users come back, only the first is used.
				if (response != null && response.getValue() != null && !response.getValue().isEmpty()) {
					GlobalUser user = response.getValue().get(0);
					StateManager.setGlobalUser(SignInBaseActivity.this, user);
					onAuthenticationSuccess(user);
				}
			}
			@Override
			public void onError(ResponseException e) {
				// Guest errors carry no address, so the subclass gets null for it.
				onAuthenticationError(null, e);
			}
		});
	}
	
	protected void authenticate(final String emailAddress, String password) {
		
		GlobalUser globalUser = StateManager.getGlobalUser(this);
		// An account without an address never matches the stored user and goes to the server.
		if (globalUser != null && emailAddress != null && emailAddress.equals(globalUser.getUserName())) {
			// A match skips the network: the stored user is written back and reported as a
			// success, and the password is never checked.
			StateManager.setGlobalUser(this, globalUser);
			onAuthenticationSuccess(globalUser);
		} else {
			// Before a server login, StateManager is asked to clear shared preferences and the
			// stored global user.
			StateManager.clearSharedPref(this,false);
			StateManager.clearGlobalUser(this);
			
			ServerApi.authenticateV2(emailAddress, password, mInstallId, new NetworkRequestProgressDialogCallback<List<GlobalUser>>(this, R.string.login_logging_in) {
				@Override
				public void onResult(ApiResponse<List<GlobalUser>> response) {
					if (response != null && response.getValue() != null && !response.getValue().isEmpty()) {
						GlobalUser user = response.getValue().get(0);
						StateManager.setGlobalUser(SignInBaseActivity.this, user);
						onAuthenticationSuccess(user);
					}
				}
				@Override
				public void onError(ResponseException e) {
					// The address is final so this callback can hand it back to the subclass.
					onAuthenticationError(emailAddress, e);
				}
			});
		}
	}

	protected TransitionDrawable getAlertTransitionDrawable() {
		// Each call builds a new drawable that goes from transparent to the alert background
		// colour; it moves only when startTransition is called on it.
		final ColorDrawable startColor = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		final ColorDrawable endColor = new ColorDrawable(getResources().getColor(R.color.v3_alert_background_color));
		final ColorDrawable[] color = { startColor, endColor };
		return new TransitionDrawable(color);
	}
	
	protected void sendSupportEmail() {
		Resources res = getResources();
		String body = res.getString(R.string.unable_to_login_template, res.getString(R.string.app_name), getDeviceInfo(), getVersionName());
		sendSupportEmailFromTemplate(body);
	}
	
	protected void sendSupportEmail(String fromEmailAddress) {
		Resources res = getResources();
		String body = res.getString(R.string.unable_to_login_email_template, res.getString(R.string.app_name), fromEmailAddress, getDeviceInfo(), getVersionName());
		sendSupportEmailFromTemplate(body);
	}
	
	private void sendSupportEmailFromTemplate(String template) {
		final Resources res = getResources();
		// The message/rfc822 type asks Android for apps that handle e-mail. If none can,
		// startActivity throws ActivityNotFoundException, which is logged and shown as a toast
		// instead of crashing.
		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { res.getString(R.string.support_email_address) });
		i.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name) + ": " + res.getString(R.string.unable_to_login));
		i.putExtra(Intent.EXTRA_TEXT, template);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private String getDeviceInfo() {
		return android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + "), Android " + android.os.Build.VERSION.RELEASE;
	}
	
	private String getVersionName() {
		// Falls back to the error string when the package info lookup fails.
		String version = getResources().getString(R.string.error);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
		}
		return version;
	}
	
	protected void saveGlobalUser(GlobalUser globalUser) {
		// globalUser must not be null. The username is kept separately before the user is stored.
		final String username = globalUser.getUserName();
		StateManager.keepUsername(this, username);
		StateManager.setGlobalUser(this, globalUser);
	}
	//Reads the use_username flag from the application's resources
    protected boolean isUsingUserName() {
        return getResources().getBoolean(R.bool.use_username);
    }
	protected abstract void onAuthenticationSuccess(GlobalUser globalUser);
	/**
	 * emailAddress is null for guest login; otherwise it is whatever was passed to authenticate,
	 * which may itself be null.
	 */
	protected abstract void onAuthenticationError(String emailAddress, ResponseException responseException);
	
}
