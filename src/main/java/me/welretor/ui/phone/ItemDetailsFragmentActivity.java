package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

/**
 * Details of one item.
 */
public class ItemDetailsFragmentActivity extends ActionBarActivity {

    public static Intent createItemDetailsIntent(String itemId, Context context) {
        return null;
    }
}
