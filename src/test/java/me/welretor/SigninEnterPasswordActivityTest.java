package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class SigninEnterPasswordActivityTest extends StubServerTest {

    /**
     * Stores the username first, so the activity created afterwards finds it in StateManager.
     */
    private SigninEnterPasswordActivity start(String username) {
        StateManager.keepUsername(app, username);
        return Robolectric.setupActivity(SigninEnterPasswordActivity.class);
    }

    private static void signIn(Activity activity, String password) {
        ((EditText) activity.findViewById(R.id.signin_password)).setText(password);
        activity.findViewById(R.id.signin_continue).performClick();
    }

    @Test
    public void theRightPasswordSignsIn() {
        SigninEnterPasswordActivity activity = start("anna@example.com");
        signIn(activity, "tulip42");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("g1", StateManager.getGlobalUser(app).getId());
    }

    @Test
    public void aWrongPasswordShowsTheIncorrectPasswordAlert() {
        SigninEnterPasswordActivity activity = start("anna@example.com");
        signIn(activity, "tulip43");
        TextView alert = (TextView) activity.findViewById(R.id.signin_incorrect_password);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.incorrect_password), alert.getText().toString());
        // A rejected password also empties the field, stores no global user and leaves the screen
        // open.
        assertEquals("", ((EditText) activity.findViewById(R.id.signin_password)).getText().toString());
        assertNull(StateManager.getGlobalUser(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGenericErrorStaysGenericWhenTheScreenIsRebuilt() {
        SigninEnterPasswordActivity activity = start("nobody@example.com");
        signIn(activity, "tulip42");
        waitFor(() -> activity.findViewById(R.id.signin_incorrect_password).getVisibility() == View.VISIBLE);
        // The incorrect-password and generic messages share one TextView, so rebuilding the screen
        // must keep the generic text rather than switch to the incorrect-password one.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        TextView alert = (TextView) activity.findViewById(R.id.signin_incorrect_password);
        assertEquals(app.getString(R.string.generic_error_message), alert.getText().toString());
    }

    /**
     * Taps forgot password, then presses the positive button of the newest AlertDialog, which is
     * the confirmation that tap opened.
     */
    private static void resetPassword(Activity activity) {
        activity.findViewById(R.id.signin_forgot_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void resetPasswordSendsTheReset() {
        SigninEnterPasswordActivity activity = start("anna@example.com");
        resetPassword(activity);
        // The request reaches the server off the main thread, so the test polls until one is
        // logged, then checks that it was the only one and carried the stored address.
        waitFor(() -> !server.getResetRequests().isEmpty());
        assertEquals(Collections.singletonList("anna@example.com"), server.getResetRequests());
    }

    @Test
    public void resetPasswordForAnUnknownAddressToastsIt() {
        SigninEnterPasswordActivity activity = start("nobody@example.com");
        resetPassword(activity);
        String expected = app.getString(R.string.email_address_s_does_not_exist, "nobody@example.com");
        // The toast appears only after the server's answer is handled on the main looper, hence
        // the polling.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
