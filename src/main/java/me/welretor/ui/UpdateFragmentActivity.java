package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;

import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Hosts UpdateFragment, which reads this activity's intent and finishes it when the post is done.
 */
public class UpdateFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlockActionBarTitle(R.string.update);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!StateManager.isLoggedIn(this)) {
            // A share from another app before sign-in or an event starts the app instead.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, new UpdateFragment()).commit();
        }
    }
}
