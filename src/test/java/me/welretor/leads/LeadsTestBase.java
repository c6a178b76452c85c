/*
 * Shared setup and helpers for the lead tests, built on StubServerTest. Before each test it clears
 * sticky bus events and the user context cache, signs in g2 and opens the event picker. It then
 * polls until the picker finishes, the sticky sync status reads NOTHING_TO_SYNC and the badge-scan
 * group setting is loaded. Each test therefore starts after the first sync, with the event's cloud
 * config in place. The helpers read the leads table through the content provider, insert unsynced
 * rows as a scan would, and post a lead straight to the server.
 */
package me.welretor.leads;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.StubServerTest;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.LeadsTable;
import me.welretor.events.ApiSyncEvent;
import me.welretor.events.ApiSyncStatus;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;

/**
 * Ben (g2, whose only event is e1) signs in; the event picker takes e1 at once, links him, loads
 * the event's cloud config and runs the first lead sync.
 */
public abstract class LeadsTestBase extends StubServerTest {

    @Before
    public void benPicksEventE1() {
        // Sticky events outlive a test on the default bus; without this, a previous test's
        // ApiSyncEvent could satisfy the wait below before this sync has run.
        EventBus.getDefault().removeAllStickyEvents();
        // Emptied so the new sign-in does not mix with a previous test's cached user.
        UserContextCacheImpl.getInstance().clear();
        signInAs("g2", "ben@example.com");
        SignInEventPickerActivity picker = Robolectric.setupActivity(SignInEventPickerActivity.class);
        waitFor(() -> picker.isFinishing() && syncStatus() == ApiSyncStatus.NOTHING_TO_SYNC
                && CloudConfigFileManager.getSetting(app, CloudConfigSetting.BADGE_SCAN_PARSE_GROUPS) != null);
    }

    /**
     * Returns null until some sync has posted a sticky ApiSyncEvent.
     */
    protected static ApiSyncStatus syncStatus() {
        ApiSyncEvent event = EventBus.getDefault().getStickyEvent(ApiSyncEvent.class);
        return event == null ? null : event.getApiSyncStatus();
    }

    /**
     * Reads the label of a view group whose first child is a TextView.
     */
    protected static String text(View button) {
        return ((TextView) ((ViewGroup) button).getChildAt(0)).getText().toString();
    }

    /** The leads table's rows (UtilCursor.ILeadsQuery columns), newest first. */
    protected ContentValues[] leads() {
        // Try-with-resources closes the cursor once the rows are copied; DEFAULT_SORT supplies the
        // newest-first order.
        try (Cursor cursor = app.getContentResolver().query(LeadsTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION,
                null, null, LeadsTable.DEFAULT_SORT)) {
            // The array is sized by the row count and each row goes in at its cursor position, so
            // index 0 is the first row in sort order. An empty table gives an empty array.
            ContentValues[] rows = new ContentValues[cursor.getCount()];
            while (cursor.moveToNext()) {
                rows[cursor.getPosition()] = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, rows[cursor.getPosition()]);
            }
            return rows;
        }
    }

    /** A lead row as a scan leaves it, unsynced. */
    protected void insertLead(String tempId, String capturerId, String scannedData, long scannedAt, String notes) {
        ContentValues values = new ContentValues();
        values.put("lead_temp_id", tempId);
        // A null capturer falls back to the signed-in user's id.
        values.put("lead_capturer_id", capturerId == null ? StateManager.getUserId(app) : capturerId);
        values.put("lead_scanned_data", scannedData);
        values.put("lead_scanned_at", scannedAt);
        values.put("lead_notes", notes);
        // Stored with lead_synced 0, so the next sync picks the row up.
        values.put("lead_synced", 0);
        app.getContentResolver().insert(LeadsTable.CONTENT_URI, values);
    }

    /** A lead entered on the web for Ben: the server holds it with no temp id. */
    protected void enterLeadOnTheWeb(String scannedData) {
        Lead lead = new Lead();
        lead.setScannedData(scannedData);
        lead.setCreated(new Date(3000L));
        // A one-element array, because the anonymous callback can set an element but cannot assign
        // a local variable.
        boolean[] done = new boolean[1];
        ServerApi.syncLeads(Collections.singletonList(lead), new NetworkRequestCallBack<List<Lead>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Lead>> result) {
                done[0] = true;
            }
        });
        // Blocks until the server has answered, so the lead is on the server before the test
        // syncs.
        waitFor(() -> done[0]);
    }
}
