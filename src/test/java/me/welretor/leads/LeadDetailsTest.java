/*
 * Tests the lead details screen against the server: how a lead's person or scanned data is shown,
 * who may add a note, and how a note is stored locally, synced and tracked. Leads are inserted or
 * fetched through inherited helpers, the screen is opened with
 * LeadDetailsFragmentActivity.createIntent using either a lead id or a temporary id, and notes go
 * through the NoteDialogFragment's dialog. Tests wait on local rows and server data because
 * syncing happens off the main thread.
 */
package me.welretor.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.welretor.R;
import me.welretor.analytics.DDTrackerService;
import me.welretor.analytics.Metric;
import me.welretor.db.tables.LeadsTable;
import me.welretor.ui.LeadDetailsFragment;
import me.welretor.ui.phone.LeadDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

public class LeadDetailsTest extends LeadsTestBase {

    private LeadDetailsFragmentActivity open(String id, int type) {
        LeadDetailsFragmentActivity details = Robolectric.buildActivity(LeadDetailsFragmentActivity.class,
                LeadDetailsFragmentActivity.createIntent(app, id, type)).setup().get();
        // The name is filled in only once the lead has loaded, so a non-empty name marks the
        // screen as ready.
        waitFor(() -> text(details, R.id.user_name).length() > 0);
        return details;
    }

    private static String text(LeadDetailsFragmentActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /** Opens the note dialog with the add/edit button, types the note and submits it. */
    private void submitNote(LeadDetailsFragmentActivity details, String prefilled, String note) {
        details.findViewById(R.id.lead_details_add_note_button).performClick();
        // Idled so the DialogFragment transaction commits and the fragment can be found by its
        // tag.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) details.getSupportFragmentManager()
                .findFragmentByTag("NoteDialogFragment")).getDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.rating_dialog_comment);
        // The dialog opens with the current note, empty when there is none.
        assertEquals(prefilled, edit.getText().toString());
        edit.setText(note);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String trackedNoteButton() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Metric metric = (Metric) intent.getSerializableExtra(DDTrackerService.METRIC_EXTRA);
            // Skips the submit metric and returns the first add or edit button identifier; null
            // when the queue runs dry without one. Each intent read is removed from the queue.
            if (metric != null && metric.getIdentifier().endsWith("leadnotebutton") && !metric.getIdentifier().startsWith("submit")) {
                return metric.getIdentifier();
            }
        }
        return null;
    }

    @Test
    public void aLeadShowsItsPersonAndANoteIsStoredShownAndSent() {
        insertLead("t-1", null, "g1|Anna", 1000L, null);
        ContentValues parsed = new ContentValues();
        parsed.put("lead_user_identifier", "g1");
        // No selection, so every lead row gets the identifier g1.
        app.getContentResolver().update(LeadsTable.CONTENT_URI, parsed, null, null);
        app.syncLeads();
        // The lead_id used to open the screen is read only after the sync has marked the row.
        waitFor(() -> leads()[0].getAsInteger("lead_synced") == 1);
        String leadId = leads()[0].getAsString("lead_id");

        LeadDetailsFragmentActivity details = open(leadId, LeadDetailsFragment.TYPE_LEAD_ID);
        assertEquals("Anna Berg", text(details, R.id.user_name));
        details.findViewById(R.id.lead_details_view_profile_button).performClick();
        Intent profileIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(ProfileDisplayFragmentActivity.class.getName(), profileIntent.getComponent().getClassName());
        // Anna has not opened the event yet: the server finds her profile by her global id.
        ProfileDisplayFragmentActivity profile = Robolectric.buildActivity(ProfileDisplayFragmentActivity.class, profileIntent).setup().get();
        waitFor(() -> ((TextView) profile.findViewById(R.id.profile_name)).getText().toString().equals("Anna Berg"));

        // Spaces around the note are typed on purpose: both the stored and the sent note must come
        // out trimmed.
        submitNote(details, "", "  Call back Monday  ");
        // There was no note yet, so the button is tracked as adding rather than editing.
        assertEquals("addleadnotebutton", trackedNoteButton());
        // Waits for both sides: the server's copy of the note and the local row marked synced
        // again.
        waitFor(() -> server.getLeads("g2/e1").get(0).getAsJsonObject().has("notes")
                && "Call back Monday".equals(server.getLeads("g2/e1").get(0).getAsJsonObject().get("notes").getAsString())
                && leads()[0].getAsInteger("lead_synced") == 1);
        assertEquals("Call back Monday", leads()[0].getAsString("lead_notes"));
        waitFor(() -> text(details, R.id.note_textview).equals("Call back Monday"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.card_view).getVisibility());
        assertEquals(app.getString(R.string.edit_note), text(details.findViewById(R.id.lead_details_add_note_button)));
    }

    @Test
    public void onlyTheUserWhoScannedALeadMayAddNotes() {
        // Scanned by another user with no person resolved, so the screen falls back to the scanned
        // data V-2.
        insertLead("t-2", "someone-else", "V-2", 1000L, null);
        LeadDetailsFragmentActivity details = open("t-2", LeadDetailsFragment.TYPE_TEMP_ID);
        assertEquals(app.getString(R.string.scanned_lead), text(details, R.id.user_name));
        assertEquals("V-2", text(details, R.id.user_position));
        assertEquals(app.getString(R.string.someone_else_scanned_this_lead), text(details, R.id.empty_list_view));
        assertEquals(View.GONE, details.findViewById(R.id.lead_details_add_note_button).getVisibility());

        // Tapping the note card must not open the dialog for someone else's lead either.
        details.findViewById(R.id.card_view).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.you_can_only_add_notes_to_your_own_leads), ShadowToast.getTextOfLatestToast());
        assertNull(details.getSupportFragmentManager().findFragmentByTag("NoteDialogFragment"));
    }

    @Test
    public void anEmptyNoteLeavesTheOldOne() {
        insertLead("t-3", null, "V-3", 1000L, "Met at booth");
        LeadDetailsFragmentActivity details = open("t-3", LeadDetailsFragment.TYPE_TEMP_ID);
        waitFor(() -> text(details, R.id.note_textview).equals("Met at booth"));

        submitNote(details, "Met at booth", "");
        // An existing note makes the same button an edit.
        assertEquals("editleadnotebutton", trackedNoteButton());
        // Keeping the note gives nothing to wait on, so half a second passes first, leaving time
        // for any unwanted write to show.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("Met at booth", text(details, R.id.note_textview));
        assertEquals("Met at booth", leads()[0].getAsString("lead_notes"));
    }

    @Test
    public void aNoteOnALeadEnteredOnTheWebIsStoredAndSent() {
        enterLeadOnTheWeb("V-9 web visitor");
        app.syncLeads();
        waitFor(() -> leads().length == 1);
        LeadDetailsFragmentActivity details = open(leads()[0].getAsString("lead_id"), LeadDetailsFragment.TYPE_LEAD_ID);

        submitNote(details, "", "Wants a quote");
        waitFor(() -> server.getLeads("g2/e1").get(0).getAsJsonObject().has("notes") && leads()[0].getAsInteger("lead_synced") == 1);
        assertEquals("Wants a quote", server.getLeads("g2/e1").get(0).getAsJsonObject().get("notes").getAsString());
        assertEquals("Wants a quote", leads()[0].getAsString("lead_notes"));
        // Adding the note updated the lead synced from the web instead of creating a second local
        // row.
        assertEquals(1, leads().length);
    }

    @Test
    public void theNoteButtonOfALeadNotFoundOnlyTellsSo() {
        LeadDetailsFragmentActivity details = Robolectric.buildActivity(LeadDetailsFragmentActivity.class,
                LeadDetailsFragmentActivity.createIntent(app, "t-none", LeadDetailsFragment.TYPE_TEMP_ID)).setup().get();
        // A condition that already holds just idles the main looper once, letting the failed
        // lookup finish.
        waitFor(() -> true);
        // With no lead loaded, the button only shows the same toast as for someone else's lead.
        details.findViewById(R.id.lead_details_add_note_button).performClick();
        assertEquals(app.getString(R.string.you_can_only_add_notes_to_your_own_leads), ShadowToast.getTextOfLatestToast());
    }
}
