/*
 * Shows the list of scanned leads with a header that counts them, a line that reports sync status,
 * and a button that opens the lead scanner. The lead list fragment reports its count through
 * onLeadCount. Sync status comes from ApiSyncEvent on the default EventBus: the sticky event is
 * read once in onCreate, and later events arrive in onEventMainThread. Both paths go through
 * setSyncStatus. The activity registers with the bus in onCreate and unregisters in onDestroy, so
 * events only reach it while it exists.
 */
package me.welretor.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.events.ApiSyncEvent;
import me.welretor.events.ApiSyncStatus;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.itemlists.LeadListFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.views.ColoredButton;

public class LeadListFragmentActivity extends BaseNavigationDrawerFragmentActivity implements LeadListFragment.LeadCountListner {
    /**
     * Views looked up in onCreate; the sync handlers and clearLeadActivityUI rely on these being
     * assigned.
     */
    private TextView mLeadCountTextView;
    private View mLeadFooterFrameLayout;
    private LinearLayout mLeadHeadLinearLayout;
    private TextView mLeadSyncStatusTextView;
    private ProgressBar mLeadSyncingProgressBar;

    @Override
    protected Fragment onCreatePane() {
        return new LeadListFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lead_activity_layout;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The greenrobot EventBus throws if the same subscriber registers twice, so registration
        // is guarded.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        String primaryColor = StateManager.getPrimaryColor(this);
        int color = UIUtils.getCustomColor(primaryColor, R.color.action_bar_background, this);

        int highlightColor = getResources().getColor(R.color.v3_kitkat_pressed_color);

        // These lookups must come before the sticky event is applied below, because setSyncStatus
        // writes to the progress bar and status text.
        mLeadCountTextView = (TextView) findViewById(R.id.lead_count_textview);

        mLeadSyncStatusTextView = (TextView) findViewById(R.id.lead_status_overview_textview);
        mLeadSyncingProgressBar = (ProgressBar) findViewById(R.id.lead_syncing_progress_bar);
        mLeadHeadLinearLayout = (LinearLayout) findViewById(R.id.lead_count_info_linearLayout);
        mLeadFooterFrameLayout = findViewById(R.id.lead_footer_frameLayout_ref);

        try {
            // The sticky event holds the last status posted, so the screen shows the current sync
            // state before any new event arrives.
            ApiSyncEvent leadSyncOverviewStatusEvent = EventBus.getDefault().getStickyEvent(ApiSyncEvent.class);
            if (leadSyncOverviewStatusEvent != null) {
                setSyncStatus(leadSyncOverviewStatusEvent.getApiSyncStatus());
            }

        } catch (Exception e) {
            // Any failure while applying the sticky status is only logged, and the activity goes
            // on to set up the scan button.
            DDLog.e("Offline", e.getMessage(), e);
        }


        ColoredButton qrCodeButton = (ColoredButton) findViewById(
                R.id.microapps_qr_code_button);
        qrCodeButton.setVisibility(View.VISIBLE);

        // The tap records the metric first and then starts LeadScannerActivity.
        qrCodeButton.setData(getString(R.string.scan_lead), UIUtils.getPrimaryColor(this),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // track the event
                        trackScanLeadButton();

                        Intent intent = new Intent(getBaseContext(), LeadScannerActivity.class);
                        startActivity(intent);


                    }

                });


    }


    @Override
    public void onLeadCount(int count) {
        // Formats the count into the total_scanned_leads string, so a count of 3 shows that text
        // with 3 filled in.
        mLeadCountTextView.setText(getString(R.string.total_scanned_leads, count));

    }


    /**
     * greenrobot EventBus calls methods named onEventMainThread on the UI thread, so the views can
     * be changed here directly.
     */
    public void onEventMainThread(ApiSyncEvent leadStatusEvent) {
        ApiSyncStatus leadSyncStatus = leadStatusEvent.getApiSyncStatus();
        // Skips events with no status, and events that arrive before the views exist.
        if (mLeadSyncingProgressBar != null && mLeadSyncStatusTextView != null && leadSyncStatus != null) {
            setSyncStatus(leadSyncStatus);
        }
    }

    protected void setSyncStatus(ApiSyncStatus leadSyncStatus) {
        // Each known status shows the status text with its own message, and the spinner is visible
        // only while SYNCING. Any other status hides both the text and the spinner.
        switch (leadSyncStatus) {
            case NO_NETWORK:
                mLeadSyncingProgressBar.setVisibility(View.GONE);
                mLeadSyncStatusTextView.setText(R.string.waiting_for_network);
                mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
                break;
            case NOTHING_TO_SYNC:
                mLeadSyncingProgressBar.setVisibility(View.GONE);
                mLeadSyncStatusTextView.setText(R.string.all_leads_synced);
                mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
                break;
            case SYNCING:
                mLeadSyncingProgressBar.setVisibility(View.VISIBLE);
                mLeadSyncStatusTextView.setText(R.string.syncing_);
                mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
                break;
            default:
                mLeadSyncStatusTextView.setVisibility(View.GONE);
                mLeadSyncingProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Hides the count header and the footer. Each view is null-checked because the layout may not
     * contain it.
     */
    public void clearLeadActivityUI() {

        if (mLeadFooterFrameLayout != null) {
            mLeadFooterFrameLayout.setVisibility(View.GONE);
        }

        if (mLeadHeadLinearLayout != null) {
            mLeadHeadLinearLayout.setVisibility(View.GONE);
        }


    }

    private void trackScanLeadButton() {

        // Records a user-action metric with identifier "scanleadbutton" and no further metadata.
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("scanleadbutton").track();

    }

}
