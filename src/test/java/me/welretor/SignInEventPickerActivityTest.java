/*
 * Checks the event picker for signed-in users. It covers how events are split into upcoming and
 * past sections, what picking an event stores, the automatic pick of a lone event, which services
 * backing out of an event switch restarts, and when logout is offered. Extra events are written
 * into the seed's JSON before the activity opens. The user cache singleton is cleared before each
 * test because it outlives the test application.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.util.CloudConfigFileManager;

public class SignInEventPickerActivityTest extends StubServerTest {

    @Before
    public void forgetTheLastUserDump() {
        UserContextCacheImpl.getInstance().clear();
    }

    private SignInEventPickerActivity open() {
        SignInEventPickerActivity activity = Robolectric.setupActivity(SignInEventPickerActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.signin_event_list);
        // The adapter appears once the event list is loaded; a user with a single event finishes
        // instead, so either ends the wait.
        waitFor(() -> list.getAdapter() != null || activity.isFinishing());
        return activity;
    }

    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.signin_event_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Rows of view type 0 are read as a TextView themselves, other rows through their
            // signin_event_name child, so headers, blank rows and event names all come out as
            // strings.
            rows.add(((TextView) (adapter.getItemViewType(i) == 0 ? row : row.findViewById(R.id.signin_event_name))).getText().toString());
        }
        return rows;
    }

    private void addEventForAnna(String id, long endMillis) {
        // Writes UTC times with a literal Z suffix.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject event = new JsonObject();
        event.addProperty("id", id);
        event.addProperty("name", "Event " + id);
        // Each added event starts one day (86,400,000 ms) before it ends.
        event.addProperty("startDate", iso.format(new Date(endMillis - 86400000L)));
        event.addProperty("endDate", iso.format(new Date(endMillis)));
        event.addProperty("primaryColor", "#000000");
        event.add("config", new JsonObject());
        server.getSeed().getAsJsonArray("events").add(event);
        // Besides the event itself, its id is appended to the first seeded user's event list, so
        // the event is listed for that user.
        server.getSeed().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("events").add(new JsonPrimitive(id));
    }

    @Test
    public void eventsAreSplitIntoUpcomingAndPastWithADayOfGrace() {
        signInAs("g1", "anna@example.com");
        dateEventE1FromTomorrow();
        long now = System.currentTimeMillis();
        // Ending three hours ago keeps an event among the upcoming ones because of the day of
        // grace, while ending two days ago moves it to the past; upcoming rows run ended-hours-ago
        // before e1, which starts tomorrow, and a blank row separates the sections.
        addEventForAnna("ended-hours-ago", now - 3 * 3600000L);
        addEventForAnna("ended-two-days-ago", now - 2 * 86400000L);
        SignInEventPickerActivity activity = open();

        String upcoming = app.getString(R.string.upcoming_events);
        String past = app.getString(R.string.past_events);
        assertEquals(List.of(upcoming, "Event ended-hours-ago", "Harbour Tech Summit", "", past, "Design Days", "Open Data Forum",
                "Event ended-two-days-ago"), rows(activity));
    }

    @Test
    public void pickingAnEventLinksTheUserAndDownloadsItsData() {
        signInAs("g1", "anna@example.com");
        SignInEventPickerActivity activity = open();
        pickEvent(activity, "Harbour Tech Summit");
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("e1", StateManager.getCurrentEvent(app).getId());
        // Links are keyed as user id, slash, event id.
        assertNotNull(server.getLinks().get("g1/e1"));
        assertNotNull(StateManager.getUser(app).getId());
        assertTrue(StateManager.getUserSettings(app).isReceiveFromFollowers());
        assertTrue(CloudConfigFileManager.isSettingEnabled(app, CloudConfigSetting.ENABLE_MY_AGENDA));
        try (Cursor items = app.getContentResolver().query(ItemTable.CONTENT_URI, new String[]{"id", "user_fav"}, null, null, null)) {
            assertTrue(items.getCount() > 0);
        }
        // e1-se2 must come down as a favourite, and the user cache must agree with the table.
        try (Cursor favorite = app.getContentResolver().query(ItemTable.buildItemUri("e1-se2"), new String[]{"user_fav"}, null, null, null)) {
            assertTrue(favorite.moveToFirst());
            assertEquals(1, favorite.getInt(0));
        }
        assertTrue(UserContextCacheImpl.getInstance().isFavorite("e1-se2"));
    }

    @Test
    public void aSingleEventIsPickedAtOnce() {
        // g2 has one event, so opening the picker picks it without a tap.
        signInAs("g2", "ben@example.com");
        SignInEventPickerActivity activity = open();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("e1", StateManager.getCurrentEvent(app).getId());
    }

    @Test
    public void backingOutOfAnEventSwitchStartsTheCurrentEventsAlarmsAndBeaconsAgain() {
        signInAs("g1", "anna@example.com");
        StateManager.setCurrentEvent(app, event("{\"id\":\"e1\"}"));
        Intent intent = new Intent(app, SignInEventPickerActivity.class).putExtra(SignInEventPickerActivity.FROM_MAIN_ACTIVITY_KEY, true);
        Robolectric.buildActivity(SignInEventPickerActivity.class, intent).setup().get().onBackPressed();
        List<String> started = new ArrayList<>();
        // Drains every service start the shadow recorded; short class names begin with a dot and
        // the package part, and a start without an action shows as null.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getShortClassName() + " " + intent.getAction());
        }
        // The list is the failure message, so a failure shows what did start.
        assertTrue(started.toString(), started.contains(".alarm.AgendaAlarmService CREATE") && started.contains(".ibeacon.BeaconService null"));
    }

    @Test
    public void logoutIsOfferedOnceTheUserCacheIsInitialized() {
        signInAs("g1", "anna@example.com");
        SignInEventPickerActivity activity = open();
        Menu menu = new RoboMenu(activity);
        // A new RoboMenu is used for each check, so items from the first call cannot carry into
        // the second.
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.menu_logout));

        // An empty favourites list is enough to mark the cache as initialized.
        UserContextCacheImpl.getInstance().setFavorites(new ArrayList<>());
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_logout));
        assertFalse(activity.isFinishing());
    }
}
