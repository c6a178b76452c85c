/*
 * Tests badge scanning by handing a decoded barcode result straight to the scanner activity's
 * handleResult, then reading the lead row it stores. Parse settings go into the cloud config
 * before the scan, and the row's user fields show how the expression's groups were mapped. The
 * first test walks from the main drawer to the lead list and its scan button, then waits for the
 * sync to match the lead to user g1. The other tests cover group mapping, an empty config, data
 * the expression does not match, and an expression that fails to compile.
 */
package me.welretor.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.util.CloudConfigFileManager;

public class LeadScanTest extends LeadsTestBase {

    /** Opens the scanner and hands it a decoded code, as its camera would. */
    private LeadScannerActivity scan(Intent intent, String contents, BarcodeFormat format) {
        // setup() runs the activity through create, start and resume, so handleResult acts on a
        // live scanner.
        LeadScannerActivity scanner = Robolectric.buildActivity(LeadScannerActivity.class, intent).setup().get();
        Result result = new Result();
        result.setContents(contents);
        result.setBarcodeFormat(format);
        scanner.handleResult(result);
        return scanner;
    }

    private ContentValues scanOne(String contents, BarcodeFormat format) {
        scan(new Intent(app, LeadScannerActivity.class), contents, format);
        // Polls until the table holds exactly one row, then returns that row.
        waitFor(() -> leads().length == 1);
        return leads()[0];
    }

    /**
     * Saves a config object holding just these two settings, with the group names as a
     * comma-separated list.
     */
    private void useParseSettings(String expression, String groups) throws Exception {
        JsonObject config = new JsonObject();
        config.addProperty("badge_scan_parse_expression", expression);
        config.addProperty("badge_scan_parse_groups", groups);
        CloudConfigFileManager.saveConfig(app, config);
    }

    @Test
    public void aScannedBadgeBecomesASyncedLeadMatchedToItsPerson() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The loop does not break, so every drawer row labelled drawer_leads is clicked; the click
        // starts the lead list, whose intent is read next.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).toString().equals(app.getString(R.string.drawer_leads))) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        LeadListFragmentActivity list = Robolectric.buildActivity(LeadListFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The scan button starts the scanner, and its intent is passed on so the scanner gets the
        // same extras.
        list.findViewById(R.id.microapps_qr_code_button).performClick();
        Intent scannerIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(LeadScannerActivity.class.getName(), scannerIntent.getComponent().getClassName());

        LeadScannerActivity scanner = scan(scannerIntent, "g1|Anna|Berg|anna@example.com|Designer|Tulip AB", BarcodeFormat.QRCODE);
        // The scanner closes itself once it has handled a result.
        assertTrue(scanner.isFinishing());
        waitFor(() -> leads().length == 1 && leads()[0].getAsInteger("lead_synced") == 1);

        ContentValues lead = leads()[0];
        // The identifier and the title, company and email fields come from parsing the
        // pipe-separated data with the config the setup loaded. The sync's match fills
        // lead_user_id.
        assertEquals("g1", lead.getAsString("lead_user_identifier"));
        assertEquals("g1", lead.getAsString("lead_user_id"));
        assertEquals("Designer", lead.getAsString("lead_user_title"));
        assertEquals("Tulip AB", lead.getAsString("lead_user_company"));
        assertEquals("anna@example.com", lead.getAsString("lead_user_email"));
        // A QR code gives scan type 1 here; the server-assigned id starts with "lead-".
        assertEquals(1, (int) lead.getAsInteger("lead_scan_type"));
        assertTrue(lead.getAsString("lead_id").startsWith("lead-"));
        TextView count = (TextView) list.findViewById(R.id.lead_count_textview);
        waitFor(() -> count.getText().toString().equals(app.getString(R.string.total_scanned_leads, 1)));
    }

    @Test
    public void parseGroupsMapByPositionSkippingUnknownNamesAndNamesBeyondTheGroups() throws Exception {
        // Worked example: the expression on "X42 Ines" yields group 1 "X42" and group 2 "Ines".
        // Name 1, "badge", is not a known field, so no identifier is stored. Name 2, "FirstName",
        // still fills the first name, so names match regardless of case. Name 3, "lastname", has
        // no group 3, so the last name stays null.
        useParseSettings("^(\\w+) (\\w+)$", "badge,FirstName,lastname");
        ContentValues lead = scanOne("X42 Ines", new BarcodeFormat(128));
        assertEquals("Ines", lead.getAsString("lead_user_first_name"));
        assertNull(lead.getAsString("lead_user_identifier"));
        assertNull(lead.getAsString("lead_user_last_name"));
        // The format built from 128 gives scan type 2, unlike the QR code's 1.
        assertEquals(2, (int) lead.getAsInteger("lead_scan_type"));
    }

    @Test
    public void withoutParseSettingsOnlyTheRawDataIsKept() throws Exception {
        // An empty config has no expression, so nothing is parsed and only the raw data is stored.
        CloudConfigFileManager.saveConfig(app, new JsonObject());
        ContentValues lead = scanOne("g1|Anna|Berg|anna@example.com|Designer|Tulip AB", BarcodeFormat.QRCODE);
        assertEquals("g1|Anna|Berg|anna@example.com|Designer|Tulip AB", lead.getAsString("lead_scanned_data"));
        assertNull(lead.getAsString("lead_user_identifier"));
        assertNull(lead.getAsString("lead_user_first_name"));
    }

    @Test
    public void dataTheExpressionDoesNotMatchKeepsOnlyTheRawData() throws Exception {
        useParseSettings("^(\\w+) (\\w+)$", "badge,firstname");
        // "not-a-badge" contains no space, so the two-word expression fails to match and only the
        // raw data is kept.
        ContentValues lead = scanOne("not-a-badge", BarcodeFormat.QRCODE);
        assertEquals("not-a-badge", lead.getAsString("lead_scanned_data"));
        assertNull(lead.getAsString("lead_user_identifier"));
        assertNull(lead.getAsString("lead_user_first_name"));
    }

    @Test
    public void aParseExpressionThatDoesNotCompileEndsInTheFailedToast() throws Exception {
        // The unclosed group and bracket make the pattern fail to compile, which ends in the
        // failed toast.
        useParseSettings("([unclosed", "id");
        LeadScannerActivity scanner = scan(new Intent(app, LeadScannerActivity.class), "g1|Anna", BarcodeFormat.QRCODE);
        assertTrue(scanner.isFinishing());
        assertEquals("Scanned Failed! Data not recognized", ShadowToast.getTextOfLatestToast());
        // Checked without waiting: a compile failure stores no row.
        assertEquals(0, leads().length);
    }
}
