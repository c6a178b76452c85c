package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;

/**
 * The start after an event change: shows the new event's name and icon, then goes on to a fresh
 * main screen for that event.
 */
public class OnboardingFlowActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_flow);
        Admin event = StateManager.getCurrentEvent(this);
        ((TextView) findViewById(R.id.onboarding_event_name)).setText(event.getName());
        if (event.getIcon() != null) {
            Picasso.with(this).load(event.getIcon()).into((ImageView) findViewById(R.id.onboarding_event_icon));
        }
        findViewById(R.id.onboarding_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screens of the previous event go; the main screen starts over in the new one.
                startActivity(new Intent(OnboardingFlowActivity.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
    }
}
