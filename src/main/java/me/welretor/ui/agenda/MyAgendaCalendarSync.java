package me.welretor.ui.agenda;

import android.database.Cursor;
import android.os.AsyncTask;

/**
 * Copies the my-agenda items of a cursor into the device calendar.
 */
public class MyAgendaCalendarSync extends AsyncTask<Cursor, Void, Void> {

    @Override
    protected Void doInBackground(Cursor... cursors) {
        return null;
    }
}
