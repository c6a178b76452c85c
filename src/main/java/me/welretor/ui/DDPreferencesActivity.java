package me.welretor.ui;

import android.os.Bundle;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Hosts the settings screen, DDPreferencesFragment.
 */
public class DDPreferencesActivity extends BaseFragmentActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.root_container, new DDPreferencesFragment()).commit();
        }
    }
}
