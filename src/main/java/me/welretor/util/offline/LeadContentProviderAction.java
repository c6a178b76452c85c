package me.welretor.util.offline;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.AsyncTask;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.Lead;
import me.welretor.db.tables.LeadsTable;
import me.welretor.util.DDLog;

/**
 * Writes a lead to the content provider off the main thread (a new lead is inserted, a changed one
 * updated by its temporary id, or its server id where it has none), then asks for a lead sync so
 * the change reaches the server.
 */
public class LeadContentProviderAction extends AsyncTask<Lead, Void, Boolean> {

    private final ContentResolver mContentResolver;
    private final LeadContentProviderActionOperations mOperation;

    public LeadContentProviderAction(Activity activity) {
        // Defaults to inserting.
        this(activity, LeadContentProviderActionOperations.INSERT);
    }

    public LeadContentProviderAction(Activity activity, LeadContentProviderActionOperations operation) {
        // The application context's resolver keeps the task from holding on to the activity.
        mContentResolver = activity.getApplicationContext().getContentResolver();
        mOperation = operation;
    }

    @Override
    protected Boolean doInBackground(Lead... leads) {
        try {
            for (Lead lead : leads) {
                if (mOperation == LeadContentProviderActionOperations.UPDATE) {
                    // An update that matches no row still counts as saved.
                    mContentResolver.update(LeadsTable.CONTENT_URI, LeadsTable.toContentValues(lead),
                            LeadsTable.selection(lead), LeadsTable.selectionArgs(lead));
                } else {
                    mContentResolver.insert(LeadsTable.CONTENT_URI, LeadsTable.toContentValues(lead));
                }
            }
            // The first RuntimeException stops the loop; leads written before it stay written, but
            // false is returned.
            return true;
        } catch (RuntimeException e) {
            DDLog.e("Offline", e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // The sync is requested only when every lead was written.
        if (saved) {
            WelreTorApplication.getInstance().syncLeads();
        }
    }

    public enum LeadContentProviderActionOperations {
        INSERT, UPDATE
    }
}
