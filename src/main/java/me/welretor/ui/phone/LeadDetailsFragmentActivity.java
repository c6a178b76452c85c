package me.welretor.ui.phone;

import android.os.Bundle;

import me.welretor.activity.BaseFragmentActivity;

/**
 * Hosts LeadDetailsFragment for one lead.
 */
public class LeadDetailsFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
