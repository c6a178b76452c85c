/*
 * Runs the copy off the main thread and reports back on it. doInBackground picks one writable
 * device calendar, inserts one calendar event per agenda row that has a start date, and returns
 * how many inserts succeeded, or -1 when there is no calendar. onPostExecute turns the sign of
 * that result into the message shown.
 */
package me.welretor.ui.agenda;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.widget.Toast;

import java.util.TimeZone;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.Admin;
import me.welretor.ui.itemlists.UtilCursor.IAgendaQuery;
import me.welretor.util.CloudConfigFileManager;

/**
 * Copies the my-agenda items of a cursor into the device calendar: one event (title, start, end,
 * location) per dated item, in the first calendar the user may write to. Toasts how many were
 * written, or that there is no calendar.
 */
public class MyAgendaCalendarSync extends AsyncTask<Cursor, Void, Integer> {

    /**
     * Taken from the application object rather than a screen, and used both for the resolver in
     * the background and for the toast on the main thread.
     */
    private final Context mContext = WelreTorApplication.getInstance();

    @Override
    protected Integer doInBackground(Cursor... cursors) {
        ContentResolver resolver = mContext.getContentResolver();
        // Only calendars whose access level is at least CAL_ACCESS_CONTRIBUTOR may take new
        // events; no sort order is given, so the one used is whichever row the provider returns
        // first.
        Cursor calendars = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        if (calendars == null) {
            return -1;
        }
        // -1 stands for both a null query result and an empty one, and onPostExecute shows either
        // as the no-calendar message.
        long calendarId = calendars.moveToFirst() ? calendars.getLong(0) : -1;
        calendars.close();
        if (calendarId < 0) {
            return -1;
        }
        Admin event = CloudConfigFileManager.getEventConfig(mContext);
        // Events are stamped with the event config's time zone, falling back to the device zone
        // when there is no config or it names none.
        String zone = event == null || event.getTimeZone() == null ? TimeZone.getDefault().getID() : event.getTimeZone();
        Cursor items = cursors[0];
        int written = 0;
        // moveToPosition returns false once i passes the last row, which ends the loop, so an
        // empty cursor writes nothing and reports 0. Only cursors[0] is read, so execute must be
        // given the agenda cursor first.
        for (int i = 0; items.moveToPosition(i); i++) {
            // A start date of 0 means the item has no time, so it is skipped rather than inserted
            // at the epoch.
            if (items.getLong(IAgendaQuery.START_DATE) == 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, items.getString(IAgendaQuery.NAME));
            values.put(CalendarContract.Events.DTSTART, items.getLong(IAgendaQuery.START_DATE));
            values.put(CalendarContract.Events.DTEND, items.getLong(IAgendaQuery.END_DATE));
            values.put(CalendarContract.Events.EVENT_LOCATION, items.getString(IAgendaQuery.LOCATION));
            values.put(CalendarContract.Events.EVENT_TIMEZONE, zone);
            // insert returns null when the provider refuses the row, and only non-null results are
            // counted.
            if (resolver.insert(CalendarContract.Events.CONTENT_URI, values) != null) {
                written++;
            }
        }
        return written;
    }

    @Override
    protected void onPostExecute(Integer written) {
        // A negative result shows the no-calendar string; otherwise written both picks the plural
        // form and fills it in, e.g. 3 picks the form for 3 and shows 3.
        Toast.makeText(mContext, written < 0 ? mContext.getString(R.string.no_calendar_to_sync_with)
                : mContext.getResources().getQuantityString(R.plurals.items_added_to_calendar, written, written), Toast.LENGTH_SHORT).show();
    }
}
