/*
 * Robolectric tests of the event's agenda screens: the per-day Sessions tabs, the bookmark button
 * on each session row, the My Agenda list and its calendar export. Each test first puts the app
 * into event e1 through inherited helpers, either by tapping the event or through inEventE1 with a
 * flag. It then drives the views directly and uses waitFor to block on background work before
 * asserting. Bookmark changes are checked at two ends: the favorites array in the stub server's
 * seed JSON and the UserContextCacheImpl singleton. The calendar test answers the Calendars query
 * with a one-row cursor and then reads back what was inserted into Events.
 */
package me.welretor.ui.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.welretor.EventE1Test;
import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.util.CloudConfigFileManager;

/**
 * Extends EventE1Test, from which app, server and the e1 helpers used below are inherited.
 */
public class AgendaTest extends EventE1Test {

    /**
     * Epoch-millisecond base for timings in this class: the injected Ghost Session runs from
     * +600000 ms (10 min) to +1200000 ms (20 min), and the calendar export's start is checked as
     * an offset from it.
     */
    private static final long MAR_10_0800Z = 1804665600000L;

    /**
     * Builds each row's view afresh from the adapter with a null convertView, so the titles do not
     * depend on which rows the ListView has laid out; an adapter with no rows gives an empty list.
     */
    private static List<String> titles(ListView list) {
        ListAdapter rows = rowsOf(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.agenda_list_item_title_text)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first seeded user's e1 favorites as compact JSON text, for example ["e1-se2"],
     * so tests can compare strings. Reading under the server's monitor keeps it from overlapping
     * any other block that holds the same lock while waitFor polls.
     */
    private String serverFavorites() {
        synchronized (server) {
            return server.getSeed().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("favorites").get("e1").toString();
        }
    }

    /**
     * Expects two day tabs labelled as calendar days in the event's zone, with the selected tab
     * drawn in the same colour value each time the selection moves. Each page lists its day's
     * sessions in order, and the first row's add button is visible even without the bookmark flag.
     */
    @Test
    public void asShippedSessionsShowATabPerDayInTheEventsTimeZoneAndABookmarkButton() {
        // Blocks until the activity returned by tapEventE1 is finishing, so the event is in place
        // before Sessions is opened.
        waitFor(tapEventE1()::isFinishing);
        AgendaTabsFragment agenda = openSessions();
        ViewPager pager = (ViewPager) agenda.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The indicator's first child holds one TextView per tab, in day order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) agenda.getView().findViewById(R.id.pager_indicator)).getChildAt(0);
        assertEquals("Wed, Mar 10", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Thu, Mar 11", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(0xFF2E7D32, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        ListView day = page(agenda, 0);
        assertEquals("[Opening Keynote, Building Offline Apps]", titles(day).toString());
        assertEquals(View.VISIBLE, addButton(day, 0).getVisibility());

        // The colour is checked in both directions: tapping tab 1 must move the pager, and setting
        // the pager back to 0 must move the highlight back.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFF2E7D32, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        // Data Sync Deep Dive starts at 23:30 UTC, after midnight in Oslo
        assertEquals("[Data Sync Deep Dive, Closing Panel]", titles(page(agenda, 1)).toString());
        pager.setCurrentItem(0);
        assertEquals(0xFF2E7D32, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
    }

    /**
     * Clears the cached user context, builds a fresh MainActivity and runs a manual refresh. My
     * Agenda must then still show the favourite on screen and in the user-agenda table.
     */
    @Test
    public void myAgendaKeepsTheFavouritesAfterARelaunchAndARefresh() {
        waitFor(tapEventE1()::isFinishing);
        UserContextCacheImpl.getInstance().clear(); // the app's process starts again
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The new activity reloads the user context, and the test goes on only once the cache
        // reports it is initialized.
        waitFor(UserContextCacheImpl.getInstance()::isInitialized);
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_refresh);
        activity.onOptionsItemSelected(refresh);
        // The cleared action view on the refresh item is taken as the end of the refresh.
        waitFor(() -> refresh.getActionView() == null);
        MyAgendaListFragment mine = (MyAgendaListFragment) openFromDrawer(activity, app.getString(R.string.drawer_my_agenda));
        assertEquals("[Building Offline Apps]", titles((ListView) mine.getAbsListView()).toString());
        // Only the id column is read and only the first row is checked; try-with-resources closes
        // the cursor.
        try (Cursor marked = app.getContentResolver().query(ItemTable.buildAllUserAgendaUri(), new String[]{"id"}, null, null, null)) {
            assertTrue(marked.moveToFirst());
            assertEquals("e1-se2", marked.getString(0));
        }
    }

    /**
     * Hiding the pager must set it to GONE and drop the child fragments that held its pages, while
     * the activity's own fragment list stays equal to the snapshot taken before the call.
     */
    @Test
    public void hidingThePagerRemovesItsPagesAndNothingElse() {
        inEventE1(false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AgendaTabsFragment agenda = (AgendaTabsFragment) openFromDrawer(activity, "Sessions");
        // Opening page 1 makes sure the day pages exist as child fragments before they are
        // removed.
        page(agenda, 1);
        List<Fragment> screens = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        agenda.hideViewPager();
        waitFor(() -> true);
        assertEquals(View.GONE, agenda.getView().findViewById(R.id.pager).getVisibility());
        // Two null slots are expected, one for each day page fragment that was removed from the
        // child manager.
        assertEquals(Arrays.asList(null, null), agenda.getChildFragmentManager().getFragments());
        assertEquals(screens, activity.getSupportFragmentManager().getFragments());
    }

    /**
     * Turns My Agenda on through the saved cloud config, then taps the first session's add button
     * twice. The first tap must append e1-se1 after the seeded e1-se2 on the server and mark it as
     * a favourite locally; the second tap must take it off in both places.
     */
    @Test
    public void theAddButtonBookmarksOnTheServerAndTakesItOffAgain() throws Exception {
        inEventE1(true);
        CloudConfigFileManager.saveConfig(app, JsonParser.parseString("{\"enable_my_agenda\":\"true\"}").getAsJsonObject());
        ListView day = page(openSessions(), 0);
        View add = addButton(day, 0);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        waitFor(() -> serverFavorites().equals("[\"e1-se2\",\"e1-se1\"]"));
        assertTrue(UserContextCacheImpl.getInstance().isFavorite("e1-se1"));
        addButton(day, 0).performClick();
        waitFor(() -> serverFavorites().equals("[\"e1-se2\"]"));
        assertFalse(UserContextCacheImpl.getInstance().isFavorite("e1-se1"));
    }

    /**
     * Inserts e1-ghost, a session the server does not know, 10 to 20 minutes after MAR_10_0800Z.
     * Bookmarking it must show the server's error text as a toast and leave it out of the local
     * favourites.
     */
    @Test
    public void aRefusedBookmarkComesOffAgainWithTheServersMessage() throws Exception {
        inEventE1(true);
        CloudConfigFileManager.saveConfig(app, JsonParser.parseString("{\"enable_my_agenda\":\"true\"}").getAsJsonObject());
        addItem("e1-ghost", "e1-sessions", "Ghost Session", MAR_10_0800Z + 600000L, MAR_10_0800Z + 1200000L, false);
        ListView day = page(openSessions(), 0);
        // Confirms the ghost row landed at index 1 before its add button is tapped.
        assertEquals("Ghost Session", titles(day).get(1));
        addButton(day, 1).performClick();
        waitFor(() -> "Unknown item e1-ghost".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserContextCacheImpl.getInstance().isFavorite("e1-ghost"));
    }

    /**
     * My Agenda lists the seeded favourite, and its sync button must write exactly that session
     * into the one available calendar and report the count in a toast.
     */
    @Test
    public void myAgendaListsTheFavouritesAndWritesThemIntoTheCalendar() {
        inEventE1(true);
        MyAgendaListFragment mine = (MyAgendaListFragment) openFromDrawer(Robolectric.setupActivity(MainActivity.class),
                app.getString(R.string.drawer_my_agenda));
        assertEquals("[Building Offline Apps]", titles((ListView) mine.getAbsListView()).toString());
        // The Calendars query is answered with one row whose _id is 7, and that id must come back
        // as CALENDAR_ID on the inserted event.
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Collections.singletonList("_id"));
        calendars.setResults(new Object[][]{{7L}});
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);

        View sync = mine.getView().findViewById(R.id.task_button);
        assertEquals(0xFF2E7D32, ((ColorDrawable) sync.getBackground()).getColor());
        sync.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1 session added to your calendar", ShadowToast.getTextOfLatestToast());
        List<ContentValues> written = new ArrayList<>();
        // Only inserts aimed at the Events URI are collected; any other insert the resolver
        // recorded is ignored.
        for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
            if (insert.getUri().equals(CalendarContract.Events.CONTENT_URI)) {
                written.add(insert.getContentValues());
            }
        }
        assertEquals(1, written.size());
        assertEquals(7L, (long) written.get(0).getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Building Offline Apps", written.get(0).getAsString(CalendarContract.Events.TITLE));
        // The start is 5400000 ms (90 min) after MAR_10_0800Z, and the end is 3600000 ms (one
        // hour) after the start.
        assertEquals(1804671000000L, (long) written.get(0).getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(1804674600000L, (long) written.get(0).getAsLong(CalendarContract.Events.DTEND));
        assertEquals("Room 1", written.get(0).getAsString(CalendarContract.Events.EVENT_LOCATION));
    }

    /**
     * With no favourites, tapping sync must only show the nothing_to_sync toast.
     */
    @Test
    public void withNoFavouritesThereIsNothingToSync() {
        inEventE1(false);
        MyAgendaListFragment mine = (MyAgendaListFragment) openFromDrawer(Robolectric.setupActivity(MainActivity.class),
                app.getString(R.string.drawer_my_agenda));
        // The tap waits until the fragment holds its agenda cursor, so the empty case is judged
        // against loaded data.
        waitFor(() -> mine.getAgendaCursor() != null);
        mine.getView().findViewById(R.id.task_button).performClick();
        assertEquals(app.getString(R.string.nothing_to_sync), ShadowToast.getTextOfLatestToast());
    }
}
