package me.welretor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Asks to confirm a logout; on confirm it clears the session, closes the app's other screens and
 * goes back to the sign-in start.
 */
public class LogoutAlertDialog extends AlertDialog {

    public LogoutAlertDialog(final Context context) {
        super(context);
        setMessage(context.getString(R.string.settings_logout_confirm_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.settings_logout_confirm_yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout(context);
            }
        });
        // A null listener leaves the default behaviour, so "no" only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.settings_logout_confirm_no), (OnClickListener) null);
    }

    private static void logout(Context context) {
        // The session is cleared before the broadcast and restart, so MainActivity starts signed
        // out.
        StateManager.clearSharedPref(context, true);
        StateManager.clearGlobalUser(context);
        // Paused BaseFragmentActivity screens finish on this broadcast.
        context.sendBroadcast(new Intent(BaseFragmentActivity.SUICIDE_ACTION));
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start it; CLEAR_TASK drops the task's other screens
        // so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
