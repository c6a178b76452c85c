package me.welretor.util.offline;

import android.app.Activity;
import android.os.AsyncTask;

import me.welretor.api.model.v2.Lead;

/**
 * Writes a lead to the content provider off the main thread.
 */
public class LeadContentProviderAction extends AsyncTask<Lead, Void, Void> {

    public LeadContentProviderAction(Activity activity) {
    }

    public LeadContentProviderAction(Activity activity, LeadContentProviderActionOperations operation) {
    }

    @Override
    protected Void doInBackground(Lead... leads) {
        return null;
    }

    public enum LeadContentProviderActionOperations {
        UPDATE
    }
}
