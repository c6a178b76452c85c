package me.welretor.ui;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.api.model.v2.User;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.ItemTable.ItemColumns;

/**
 * Writes an updated user into the content provider off the main thread: the items connected to
 * the user (their profile entries in the event's lists) take the user's name and details.
 */
public class UserUpdateContentProviderTask extends AsyncTask<User, Void, Void> {

    private final Context mContext;

    public UserUpdateContentProviderTask(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(User... users) {
        for (User user : users) {
            ContentValues values = new ContentValues();
            values.put(ItemColumns.NAME, ((user.getFirstName() == null ? "" : user.getFirstName()) + " "
                    + (user.getLastName() == null ? "" : user.getLastName())).trim());
            values.put(ItemColumns.FIRST_NAME, user.getFirstName());
            values.put(ItemColumns.LAST_NAME, user.getLastName());
            values.put(ItemColumns.TITLE, user.getTitle());
            values.put(ItemColumns.COMPANY, user.getCompany());
            values.put(ItemColumns.CITY, user.getCity());
            values.put(ItemColumns.TWITTER, user.getTwitterUserName());
            mContext.getContentResolver().update(ItemTable.CONTENT_URI, values,
                    ItemColumns.CONNECTED_USER_ID + " = ?", new String[]{user.getId()});
        }
        return null;
    }
}
