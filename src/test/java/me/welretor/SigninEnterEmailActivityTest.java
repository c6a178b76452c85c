/*
 * Checks the email entry screen. Continue is enabled only for a valid address with the privacy box
 * ticked. A known address is stored and finishes with RESULT_OK. An unknown one shows the
 * no-access alert until the text is edited.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SigninEnterEmailActivityTest extends StubServerTest {

    private SigninEnterEmailActivity activity;

    private void enter(String email, boolean tickPrivacyBox) {
        // Each call sets up a new activity, so the box starts unticked again and the earlier text
        // is gone.
        activity = Robolectric.setupActivity(SigninEnterEmailActivity.class);
        ((EditText) activity.findViewById(R.id.signin_email)).setText(email);
        if (tickPrivacyBox) {
            activity.findViewById(R.id.signin_privacy_policy_checkbox).performClick();
        }
    }

    private Button continueButton() {
        return (Button) activity.findViewById(R.id.signin_continue);
    }

    @Test
    public void continueNeedsAValidAddressAndTheTickedPrivacyBox() {
        // "anna@example" is refused as an address even with the box ticked.
        enter("anna@example", true);
        assertFalse(continueButton().isEnabled());

        enter("anna@example.com", false);
        assertFalse(continueButton().isEnabled());

        CheckBox box = (CheckBox) activity.findViewById(R.id.signin_privacy_policy_checkbox);
        // Each click toggles the box, and the button follows it at once.
        box.performClick();
        assertTrue(continueButton().isEnabled());
        box.performClick();
        assertFalse(continueButton().isEnabled());
    }

    @Test
    public void aKnownAddressKeepsTheUsernameAndGoesOnToThePassword() {
        enter("ben@example.com", true);
        continueButton().performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ben@example.com", StateManager.getUsername(app));
    }

    @Test
    public void anUnknownAddressShowsTheNoAccessAlertUntilTheTextChanges() {
        enter("nobody@example.com", true);
        continueButton().performClick();
        TextView alert = (TextView) activity.findViewById(R.id.signin_no_access_text);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.email_does_not_have_access), alert.getText().toString());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.signin_email)).append("x");
        // Any edit, here one added character, hides the alert; INVISIBLE keeps its space in the
        // layout, unlike GONE.
        assertEquals(View.INVISIBLE, alert.getVisibility());
    }
}
