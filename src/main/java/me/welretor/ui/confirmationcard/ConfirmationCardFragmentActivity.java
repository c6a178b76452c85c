package me.welretor.ui.confirmationcard;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;

import me.welretor.api.model.Confirmation;

/**
 * Shows the confirmation cards returned for a post.
 */
public class ConfirmationCardFragmentActivity extends ActionBarActivity {

    public static void showConfirmationCards(Confirmation confirmation, Activity activity) {
    }
}
