package me.welretor.db.tables;

import android.content.res.Resources;
import android.net.Uri;

import me.welretor.WelreTorApplication;

/**
 * Base of the content-provider tables: the provider authority and the app resources the tables
 * read their MIME types from.
 */
public class BaseDatabaseTable {
    public static final String AUTHORITY = "me.welretor.provider";

    protected static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Read once when the class loads, so the application instance must exist before any table
     * class is first used.
     */
    protected static Resources resources = WelreTorApplication.getInstance().getResources();
}
