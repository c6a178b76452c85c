/*
 * Passes the lead id and its id type from the intent to LeadDetailsFragment.newInstance. The
 * fragment is added to root_container on first creation only, because after recreation the
 * fragment manager restores it.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.LeadDetailsFragment;

/**
 * Hosts LeadDetailsFragment for one lead, given by its server id or its temporary id.
 */
public class LeadDetailsFragmentActivity extends BaseFragmentActivity {

    private static final String EXTRA_LEAD_ID = "lead_id";
    private static final String EXTRA_ID_TYPE = "id_type";

    /** type is LeadDetailsFragment.TYPE_LEAD_ID or TYPE_TEMP_ID. */
    public static Intent createIntent(Context context, String leadId, @LeadDetailsFragment.IdType int type) {
        return new Intent(context, LeadDetailsFragmentActivity.class).putExtra(EXTRA_LEAD_ID, leadId).putExtra(EXTRA_ID_TYPE, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // A missing type falls back to TYPE_LEAD_ID, so the id is then treated as a server id.
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, LeadDetailsFragment.newInstance(
                    getIntent().getStringExtra(EXTRA_LEAD_ID), getIntent().getIntExtra(EXTRA_ID_TYPE, LeadDetailsFragment.TYPE_LEAD_ID))).commit();
        }
    }
}
