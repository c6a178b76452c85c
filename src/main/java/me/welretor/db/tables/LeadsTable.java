package me.welretor.db.tables;

import android.net.Uri;

/**
 * Content-provider table of scanned leads.
 */
public class LeadsTable extends BaseDatabaseTable {

    public static Uri buildLeadForId(String leadId) {
        return null;
    }

    public static Uri buildLeadFortempId(String tempId) {
        return null;
    }
}
