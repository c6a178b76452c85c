/*
 * A static launcher puts a Confirmation into an intent extra. The started activity reads it back
 * under the same key and shows its title and message, separated by a blank line, in a padded
 * TextView that fills the whole screen.
 */
package me.welretor.ui.confirmationcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.api.model.Confirmation;

/**
 * Shows the confirmation cards returned for a post.
 */
public class ConfirmationCardFragmentActivity extends ActionBarActivity {

    /**
     * Extra key used both by the launcher and by onCreate; the lookup finds the confirmation only
     * if both sides use it.
     */
    private static final String CONFIRMATION = "confirmation";

    /** Nothing is shown without a confirmation. */
    public static void showConfirmationCards(Confirmation confirmation, Activity activity) {
        if (confirmation != null && activity != null) {
            activity.startActivity(new Intent(activity, ConfirmationCardFragmentActivity.class).putExtra(CONFIRMATION, confirmation));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Confirmation confirmation = (Confirmation) getIntent().getSerializableExtra(CONFIRMATION);
        TextView card = new TextView(this);
        // Padding comes from the padding_normal dimension, converted to pixels, and is applied on
        // all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_normal);
        card.setPadding(padding, padding, padding, padding);
        card.setText(confirmation.getTitle() + "\n\n" + confirmation.getMessage());
        setContentView(card);
    }
}
