/*
 * Checks the account chooser with Google accounts added to the shadow AccountManager. Each account
 * gets a row, followed by one extra row. A tap on an account either finishes with RESULT_OK or
 * shows the no-access alert. The links, guest mode and an empty account list each open or finish
 * as asserted.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.ui.WebViewActivity;

public class SignInChooseAccountActivityTest extends StubServerTest {

    private SignInChooseAccountActivity start(String... emails) {
        for (String email : emails) {
            // Accounts are added before the activity is set up, so they are present from its first
            // start.
            shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        }
        return Robolectric.setupActivity(SignInChooseAccountActivity.class);
    }

    private static TableLayout accounts(Activity activity) {
        return (TableLayout) activity.findViewById(R.id.signin_accounts_list);
    }

    @Test
    public void tappingAnAccountAuthenticatesItAndGoesOnToThePassword() {
        SignInChooseAccountActivity activity = start("anna@example.com", "ben@example.com");
        // Two accounts give three rows: the accounts in the order added, then one extra row.
        assertEquals(3, accounts(activity).getChildCount());
        assertEquals("ben@example.com", ((TextView) accounts(activity).getChildAt(1).findViewById(R.id.signin_account_name)).getText().toString());

        accounts(activity).getChildAt(0).performClick();
        // Authentication completes later, so the test waits for the activity to finish before
        // reading the result and the stored username.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("anna@example.com", StateManager.getUsername(app));
    }

    @Test
    public void anAccountWithoutAccessShowsTheNoAccessAlert() {
        // This address is one the server refuses, so the tap leaves the activity open and reveals
        // the alert.
        SignInChooseAccountActivity activity = start("nobody@example.com");
        accounts(activity).getChildAt(0).performClick();
        TextView alert = (TextView) activity.findViewById(R.id.signin_no_access_text);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.email_does_not_have_access), alert.getText().toString());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void otherAccountPrivacyPolicyAndSupportOpenTheirScreens() {
        SignInChooseAccountActivity activity = start("anna@example.com");
        // With one account, child 1 is the extra row after it, which opens the email entry screen.
        accounts(activity).getChildAt(1).performClick();
        assertEquals(SigninEnterEmailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.signin_privacy_policy).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.signin_email_support).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The support mail is an ACTION_SEND whose first EXTRA_EMAIL recipient is the support
        // address and whose body mentions the app name.
        assertEquals(app.getString(R.string.support_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));
    }

    @Test
    public void guestModeSignsInAsAGuest() {
        SignInChooseAccountActivity activity = start("anna@example.com");
        View guest = activity.findViewById(R.id.signin_guest_mode);
        assertEquals(View.VISIBLE, guest.getVisibility());
        guest.performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(StateManager.isGuestMode(app));
    }

    @Test
    public void withoutAccountsTheEmailScreenOpensAtOnce() {
        // With no accounts the email screen is started during setup, before any tap.
        SignInChooseAccountActivity activity = start();
        assertEquals(SigninEnterEmailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
