package me.welretor.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.api.model.LeadUser;
import me.welretor.api.model.v2.Lead;

/**
 * Content-provider table of scanned leads: content://me.welretor.provider/leads, one lead by its
 * server id (leads/id/{id}) or by the temporary id given when it was scanned (leads/tempid/{id}).
 * The columns are those UtilCursor.ILeadsQuery reads. Leads are kept across events (an unsynced
 * lead must survive an event change); each belongs to its capturer, an event user.
 */
public class LeadsTable extends BaseDatabaseTable {
    public static final String PATH_LEADS = "leads";
    public static final String PATH_ID = "id";
    public static final String PATH_TEMP_ID = "tempid";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LEADS).build();

    public static final String LEAD_ID = "lead_id";
    public static final String TEMP_ID = "lead_temp_id";
    public static final String SYNCED = "lead_synced";
    public static final String TRY_NEXT_STAMP = "lead_try_next_stamp";
    public static final String SCANNED_AT = "lead_scanned_at";
    public static final String CAPTURER_ID = "lead_capturer_id";

    /**
     * Scan times are stored as epoch milliseconds, so this lists the newest scan first.
     */
    public static final String DEFAULT_SORT = SCANNED_AT + " DESC";

    public static Uri buildLeadForId(String leadId) {
        return CONTENT_URI.buildUpon().appendPath(PATH_ID).appendPath(leadId).build();
    }

    public static Uri buildLeadFortempId(String tempId) {
        return CONTENT_URI.buildUpon().appendPath(PATH_TEMP_ID).appendPath(tempId).build();
    }

    /** A lead's row is matched by its temp id, or by its server id where it has none (entered elsewhere). */
    public static String selection(Lead lead) {
        // Must pick the same column as selectionArgs, so the placeholder and its argument always
        // agree; a temp id wins over a server id.
        return (lead.getTempId() != null ? TEMP_ID : LEAD_ID) + " = ?";
    }

    public static String[] selectionArgs(Lead lead) {
        // Same precedence as selection: the temp id when there is one, else the server id.
        return new String[]{lead.getTempId() != null ? lead.getTempId() : lead.getId()};
    }

    /** The row of a lead; its capturer and scan time are kept as the lead has them. */
    public static ContentValues toContentValues(Lead lead) {
        ContentValues values = new ContentValues();
        values.put(LEAD_ID, lead.getId());
        values.put(TEMP_ID, lead.getTempId());
        values.put("lead_scanned_data", lead.getScannedData());
        values.put("lead_scan_type", lead.getScanType());
        values.put("lead_source", lead.getSource());
        values.put("lead_notes", lead.getNotes());
        // Stored as 1 or 0.
        values.put(SYNCED, lead.isSynced() ? 1 : 0);
        values.put(TRY_NEXT_STAMP, lead.getTryNextStamp());
        // Epoch milliseconds, or null when the lead has no creation date.
        values.put(SCANNED_AT, lead.getCreated() == null ? null : lead.getCreated().getTime());
        // The capturer's user id, or null when the lead has no user.
        values.put(CAPTURER_ID, lead.getUser() == null ? null : lead.getUser().getId());
        // With no lead user the columns are still written, holding whatever an empty LeadUser
        // returns.
        LeadUser user = lead.getLeadUser() == null ? new LeadUser() : lead.getLeadUser();
        values.put("lead_user_id", user.getId());
        values.put("lead_user_identifier", user.getIdentifier());
        values.put("lead_user_first_name", user.getFirstName());
        values.put("lead_user_last_name", user.getLastName());
        values.put("lead_user_email", user.getEmailAddress());
        values.put("lead_user_title", user.getTitle());
        values.put("lead_user_company", user.getCompany());
        values.put("lead_user_image_url", user.getImageUrl());
        return values;
    }

    public static void createTable(SQLiteDatabase db) {
        // No unique column, so an insert never replaces a row; a lead is found again through
        // selection(). The names here must match the constants and the literal keys in
        // toContentValues.
        db.execSQL("CREATE TABLE leads (_id INTEGER PRIMARY KEY AUTOINCREMENT, lead_id TEXT, lead_temp_id TEXT,"
                + " lead_scanned_data TEXT, lead_scan_type INTEGER, lead_source INTEGER, lead_notes TEXT,"
                + " lead_synced INTEGER DEFAULT 0, lead_try_next_stamp INTEGER, lead_scanned_at INTEGER,"
                + " lead_capturer_id TEXT, lead_user_id TEXT, lead_user_identifier TEXT, lead_user_first_name TEXT,"
                + " lead_user_last_name TEXT, lead_user_email TEXT, lead_user_title TEXT, lead_user_company TEXT,"
                + " lead_user_image_url TEXT)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS leads");
    }
}
