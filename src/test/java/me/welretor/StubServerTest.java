/*
 * Base for the app tests: before each test it starts a new StubServer and points ServerApi at its
 * base URL, and it stops that server afterwards. Subclasses drive screens and services, then call
 * waitFor, which pumps the main looper until the server's answers have been delivered and the
 * test's condition holds. The other helpers load a dump as a refresh would, tap an event in the
 * picker, move the seed's event e1 to the next day or two, and store a signed-in user directly in
 * StateManager.
 */
package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.util.function.BooleanSupplier;

import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.stub.StubServer;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * Runs each test against a fresh stand-in server that the app's ServerApi points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    protected StubServer server;
    protected WelreTorApplication app;

    @Before
    public void startServer() throws Exception {
        // A new server for every test, so changes one test makes to the seed or dumps do not carry
        // into the next.
        server = new StubServer(0).start();
        app = (WelreTorApplication) RuntimeEnvironment.getApplication();
        // Every ServerApi call made after this goes to this test's server.
        ServerApi.setProvider(new ServerApi.Provider(app, server.getBaseUrl()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds with an AssertionError, so a condition that never holds fails
        // the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass runs the looper's pending tasks, then sleeps 5 ms so background threads
            // can post more.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle after the condition holds, so that tasks posted together with the
        // satisfying answer also run before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Loads the current event's data dump, or the user dump, as a refresh does, and waits for it. */
    protected static void loadDump(boolean userDump) {
        // A one-element array lets the anonymous callback set the flag, because a captured local
        // must be effectively final. onError leaves it false, so a failed load ends in waitFor's
        // timeout.
        boolean[] done = new boolean[1];
        SyncStatusUpdaterFragment.OnFinishedCallback callback = new SyncStatusUpdaterFragment.OnFinishedCallback() {
            public void onSuccess(Bundle resultData) {
                done[0] = true;
            }

            public void onRunning() {
            }

            public void onError(Bundle resultData) {
            }
        };
        if (userDump) {
            UserDumpFetcher.fetchDump(callback);
        } else {
            DataDumpFetcher.fetchDump(callback);
        }
        waitFor(() -> done[0]);
    }

    /** Taps the event picker's row of the event with this name, wherever today's date lists it. */
    protected static void pickEvent(SignInEventPickerActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.signin_event_list);
        waitFor(() -> list.getAdapter() != null);
        // Turns the adapter's rows into child views so that the loop below can read them with
        // getChildAt.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.signin_event_name);
            if (row != null && row.getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no event " + name + " in the picker");
    }

    /** Moves the seed's event e1 and its sessions by whole days, so that it starts one to two days from now. */
    protected void dateEventE1FromTomorrow() {
        long day = 86400000L;
        JsonObject e1 = server.getSeed().getAsJsonArray("events").get(0).getAsJsonObject();
        long start = Instant.parse(e1.get("startDate").getAsString()).toEpochMilli();
        // Example: with start 10 days and 3 hours ago, now + day - start is 11 days 3 hours,
        // floorDiv gives 11, plus 1 is 12, so the shift is 12 days and e1 now starts in 1 day 21
        // hours. The result is always more than one and at most two days ahead, and whole days
        // keep each time of day.
        long shift = (Math.floorDiv(System.currentTimeMillis() + day - start, day) + 1) * day;
        for (String date : new String[]{"startDate", "endDate"}) {
            e1.addProperty(date, Instant.parse(e1.get(date).getAsString()).plusMillis(shift).toString());
        }
        // Dump items hold epoch milliseconds, so the same shift is added directly; an item without
        // one of the dates keeps it unset.
        for (JsonElement item : server.getDumps().getAsJsonObject("e1").getAsJsonArray("items")) {
            for (String date : new String[]{"start_date", "end_date"}) {
                if (item.getAsJsonObject().has(date)) {
                    item.getAsJsonObject().addProperty(date, item.getAsJsonObject().get(date).getAsLong() + shift);
                }
            }
        }
    }

    protected void signInAs(String id, String email) {
        // Marks the user as signed in without asking the server, and keeps the same address as the
        // remembered username.
        StateManager.setGlobalUser(app, new Gson().fromJson("{\"id\":\"" + id + "\",\"userName\":\"" + email + "\"}", GlobalUser.class));
        StateManager.keepUsername(app, email);
    }

    protected static Admin event(String json) {
        return new Gson().fromJson(json, Admin.class);
    }
}
