/*
 * Tests the lead list screen and the lead sync against the stub server. Rows are written straight
 * into the leads content provider, then the screen is opened through the `list` field, which
 * header() and rows() read from. The tests check newest-first order, the header and progress bar
 * while a sync runs, and matched rows losing their syncing icon. They also check that a failed
 * sync leaves rows unsynced with a later retry stamp, that the user's server leads refill an
 * emptied table, and that a lead entered on the web is stored once.
 */
package me.welretor.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.LeadsTable;
import me.welretor.events.ApiSyncStatus;
import me.welretor.ui.phone.LeadDetailsFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;

public class LeadListSyncTest extends LeadsTestBase {

    /**
     * Set by the tests that open the screen; header() and rows() dereference it, so they must not
     * run before it is assigned.
     */
    private LeadListFragmentActivity list;

    private String header() {
        return ((TextView) list.findViewById(R.id.lead_status_overview_textview)).getText().toString();
    }

    private ListView rows() {
        ListView rows = (ListView) list.findViewById(R.id.base_list_list);
        // The list fills from an asynchronous load, so this polls until an adapter exists and
        // holds at least one row. populateItems then lays out child views so getChildAt returns
        // real rows. Calling rows() again later re-lays out the list after the data changes.
        waitFor(() -> rows.getAdapter() != null && !rows.getAdapter().isEmpty());
        shadowOf(rows).populateItems();
        return rows;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsTheLeadsNewestFirstAndSyncingThemMatchesAndMarksThem() {
        // t-old is scanned at 1000 and t-new at 2000, so newest first puts t-new at row 0 and
        // t-old at row 1, and leads()[1] is t-old.
        insertLead("t-old", null, "g1|Anna|Berg|anna@example.com|Designer|Tulip AB", 1000L, null);
        insertLead("t-new", null, "V-77 visitor", 2000L, null);
        // Gives only t-old a user identifier, as a badge parse would, so the sync can match it to
        // user g1. t-new keeps none, so its row shows the generic scanned_lead name with its raw
        // data as the position.
        ContentValues parsed = new ContentValues();
        parsed.put("lead_user_identifier", "g1");
        app.getContentResolver().update(LeadsTable.CONTENT_URI, parsed, "lead_temp_id = 't-old'", null);
        list = Robolectric.setupActivity(LeadListFragmentActivity.class);
        // No sync of the two new rows has started yet, so the header still shows the status left
        // by the setup's sync.
        assertEquals(app.getString(R.string.all_leads_synced), header());
        ListView rows = rows();
        assertEquals(app.getString(R.string.total_scanned_leads, 2), ((TextView) list.findViewById(R.id.lead_count_textview)).getText().toString());
        assertEquals(app.getString(R.string.scanned_lead), rowText(rows.getChildAt(0), R.id.user_name));
        assertEquals("V-77 visitor", rowText(rows.getChildAt(0), R.id.user_position));
        // t-old is still unsynced at this point, so its row shows the syncing icon.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.syncing_image_view).getVisibility());

        app.syncLeads();
        // These two checks run with no wait, so the test expects syncLeads to switch the header to
        // syncing_ and show the progress bar before it returns.
        assertEquals(app.getString(R.string.syncing_), header());
        assertEquals(View.VISIBLE, list.findViewById(R.id.lead_syncing_progress_bar).getVisibility());
        // Polls until the sync finishes and t-old, now at index 1, carries lead_synced 1.
        waitFor(() -> header().equals(app.getString(R.string.all_leads_synced)) && leads()[1].getAsInteger("lead_synced") == 1);
        assertEquals(View.GONE, list.findViewById(R.id.lead_syncing_progress_bar).getVisibility());
        // rows() sits inside the lambda, so each poll lays the list out again until row 1 shows
        // the person's full name.
        waitFor(() -> rowText(rows().getChildAt(1), R.id.user_name).equals("Anna Berg"));
        assertEquals(View.GONE, rows().getChildAt(1).findViewById(R.id.syncing_image_view).getVisibility());

        // Tapping row 1 must start the details screen with that row's lead_id. leads() uses the
        // same newest-first order, so index 1 names the same lead.
        shadowOf(rows()).performItemClick(1);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(LeadDetailsFragmentActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(leads()[1].getAsString("lead_id"), details.getStringExtra("lead_id"));
    }

    @Test
    public void theLeadsShowAgainWhenTheListsViewIsMadeAgain() {
        insertLead("t-1", null, "V-1", 1000L, null);
        list = Robolectric.setupActivity(LeadListFragmentActivity.class);
        rows();
        FragmentManager fm = list.getSupportFragmentManager();
        // Detaching and then attaching the fragment destroys and rebuilds its view. commitNow
        // applies each step before the next one, so the list below is the rebuilt one.
        fm.beginTransaction().detach(fm.findFragmentById(R.id.root_container)).commitNow();
        fm.beginTransaction().attach(fm.findFragmentById(R.id.root_container)).commitNow();
        assertEquals(View.VISIBLE, rows().getVisibility());
    }

    @Test
    public void withoutNetworkTheLeadsWaitUnsyncedForTheNextSync() {
        insertLead("t-1", null, "V-1", 1000L, null);
        list = Robolectric.setupActivity(LeadListFragmentActivity.class);
        // Saved so the second half can put the stub server's provider back; setProvider changes a
        // static, shared setting.
        ServerApi.Provider reachable = ServerApi.getProvider();
        // Points the API at an address where nothing answers, so the sync fails and the header
        // moves to waiting_for_network.
        ServerApi.setProvider(new ServerApi.Provider(app, "http://127.0.0.1:1/"));
        app.syncLeads();
        waitFor(() -> header().equals(app.getString(R.string.waiting_for_network)));
        ContentValues lead = leads()[0];
        assertEquals(0, (int) lead.getAsInteger("lead_synced"));
        // The failed attempt leaves the row unsynced and pushes its next-try stamp past the scan
        // time of 1000.
        assertTrue(lead.getAsLong("lead_try_next_stamp") > 1000L);

        // With the working provider back, the next sync sends the waiting row and marks it synced.
        ServerApi.setProvider(reachable);
        app.syncLeads();
        waitFor(() -> header().equals(app.getString(R.string.all_leads_synced)));
        assertEquals(1, (int) leads()[0].getAsInteger("lead_synced"));
    }

    @Test
    public void theUsersLeadsOnTheServerComeDownWithTheSync() {
        insertLead("t-1", null, "V-1", 1000L, "Wants a demo");
        app.syncLeads();
        waitFor(() -> leads()[0].getAsInteger("lead_synced") == 1);
        // A null selection deletes every local row, so only the server's copy of t-1 is left.
        app.getContentResolver().delete(LeadsTable.CONTENT_URI, null, null);

        app.syncLeads();
        // The second sync downloads the user's leads, refilling the table with one row. The
        // asserts check that its temp id, notes, synced flag and scan time come back unchanged.
        waitFor(() -> leads().length == 1);
        ContentValues lead = leads()[0];
        assertEquals("t-1", lead.getAsString("lead_temp_id"));
        assertEquals("Wants a demo", lead.getAsString("lead_notes"));
        assertEquals(1, (int) lead.getAsInteger("lead_synced"));
        assertEquals(1000L, (long) lead.getAsLong("lead_scanned_at"));
    }

    @Test
    public void aLeadEnteredOnTheWebIsKeptOnceOverTwoSyncs() {
        enterLeadOnTheWeb("V-9 web visitor");
        // Each pass waits for the sticky sync status to read NOTHING_TO_SYNC before the next sync
        // starts.
        for (int sync = 0; sync < 2; sync++) {
            app.syncLeads();
            waitFor(() -> syncStatus() == ApiSyncStatus.NOTHING_TO_SYNC);
        }
        // One row, whose lead_id is the id the server gave the web lead under key g2/e1, shows the
        // second download matched the stored row instead of adding a duplicate.
        assertEquals(1, leads().length);
        assertEquals(server.getLeads("g2/e1").get(0).getAsJsonObject().get("id").getAsString(), leads()[0].getAsString("lead_id"));
    }
}
