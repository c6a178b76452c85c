package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Hosts the settings screen, DDPreferencesFragment: hands it the home button, the logout item and
 * the results of what Facebook starts from this activity.
 */
public class DDPreferencesActivity extends BaseFragmentActivity {

    private DDPreferencesFragment mFragment;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setFlockActionBarTitle(R.string.drawer_settings);
        if (savedInstanceState == null) {
            mFragment = new DDPreferencesFragment();
            getFragmentManager().beginTransaction().add(R.id.root_container, mFragment).commit();
            getFragmentManager().executePendingTransactions();
        } else {
            mFragment = (DDPreferencesFragment) getFragmentManager().findFragmentById(R.id.root_container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's login runs from this activity, so its results arrive here, not in the fragment.
        mFragment.updateSession(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_logout) {
            mFragment.performLogout();
            return true;
        }
        // The fragment finishes this activity on home.
        return mFragment.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
