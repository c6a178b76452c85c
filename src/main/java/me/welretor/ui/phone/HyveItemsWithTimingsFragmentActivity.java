package me.welretor.ui.phone;

import android.support.v7.app.ActionBarActivity;

/**
 * Picks an item (with its timings) of a list; returns it as the "item" extra.
 */
public class HyveItemsWithTimingsFragmentActivity extends ActionBarActivity {
}
