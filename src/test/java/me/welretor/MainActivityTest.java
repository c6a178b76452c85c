/*
 * Drives MainActivity under Robolectric through the sign-in chain of launched activities, the
 * drawer rows and the screens they open, back-key handling, the refresh spinner, the offline frame
 * and the logout broadcast. Activity results are fed back by hand through the shadow. The main
 * looper is idled after broadcasts and key events so posted work runs before each assertion.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.BaseFragment;

public class MainActivityTest extends StubServerTest {

    /** A root fragment that keeps the back key when told to. */
    public static class BackKeepingFragment extends BaseFragment {
        /**
         * Read on every back press, so a test can flip it between presses; true means the fragment
         * keeps the back key.
         */
        boolean keepBack;

        @Override
        public boolean onBackButtonPressed(int keyCode) {
            return keepBack;
        }
    }

    /**
     * Signs in g1, makes e1 the current event with a green primary colour and loads the dump with
     * false, as EventE1Test does before any user link.
     */
    private void inEventE1() {
        signInAs("g1", "anna@example.com");
        StateManager.setCurrentEvent(app, event("{\"id\":\"e1\",\"name\":\"Harbour Tech Summit\",\"primaryColor\":\"#2E7D32\"}"));
        loadDump(false);
    }

    private static String nextStarted(Activity activity) {
        // Each call takes the next recorded start-for-result from the shadow, so consecutive
        // checks see consecutive launches; with none left the lookup fails with a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void theLauncherSignsInThenAsksThePasswordThenPicksTheEvent() {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        // This intent is only handed back with the result; receiveResult finds the launched
        // request by comparing intents, so it must name the same class.
        Intent signIn = new Intent(app, SignInChooseAccountActivity.class);
        assertEquals(SignInChooseAccountActivity.class.getName(), nextStarted(launcher));

        // The username is stored before the result is delivered, so it is there when the launcher
        // handles the result and moves to the password screen.
        StateManager.keepUsername(app, "anna@example.com");
        shadowOf(launcher).receiveResult(signIn, Activity.RESULT_OK, null);
        assertEquals(SigninEnterPasswordActivity.class.getName(), nextStarted(launcher));

        // Likewise the sign-in is in place before the password result, which sends the launcher on
        // to the event picker.
        signInAs("g1", "anna@example.com");
        shadowOf(launcher).receiveResult(new Intent(app, SigninEnterPasswordActivity.class), Activity.RESULT_OK, null);
        assertEquals(SignInEventPickerActivity.class.getName(), nextStarted(launcher));

        shadowOf(launcher).receiveResult(new Intent(app, SignInEventPickerActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theMainScreenTakesTheEventColourAndEachDrawerRowOpensItsScreen() {
        signInAs("g2", "ben@example.com");
        // g2 has a single event, which the picker chooses without a tap, so waiting for it to
        // finish leaves e1 current before MainActivity starts.
        Activity picker = Robolectric.setupActivity(SignInEventPickerActivity.class);
        waitFor(picker::isFinishing);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // 0xFF2E7D32 is the e1 colour #2E7D32 as an opaque ARGB int.
        assertEquals(0xFF2E7D32, ((ColorDrawable) toolbar.getBackground()).getColor());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        assertEquals("[Sessions, Speakers, Exhibitors, My agenda, Leads, Notifications, Post an update, Map, My profile, Settings]",
                rows.toString());
        // Indexed like rows: each entry is the simple class name of the fragment a click puts in
        // root_container or of the activity it starts.
        String[] screens = {"AgendaTabsFragment", "BaseItemsListFragment", "BaseItemsListFragment", "MyAgendaListFragment",
                "LeadListFragmentActivity", "NotificationFragmentActivity", "UpdateFragmentActivity", "MapsFragment",
                "ProfileDisplayFragmentActivity", "DDPreferencesActivity"};
        // A null started intent sends the check to the fragment pane; otherwise the row's screen
        // is an activity, which is then built and run.
        for (int i = 0; i < rows.size(); i++) {
            shadowOf(drawer).performItemClick(i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                Fragment pane = activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
                // The row label is the assertion message, so a failure names the drawer row.
                assertEquals(rows.get(i), screens[i], pane.getClass().getSimpleName());
                assertNotNull(pane.getView());
            } else {
                // The short class name can begin with a package part; stripping everything through
                // the last dot leaves the simple name.
                assertEquals(rows.get(i), screens[i], started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                Activity screen = Robolectric.buildActivity(activityClass(started), started).setup().get();
                // Idling lets work posted during setup run, so an activity that finishes itself on
                // start is caught.
                ShadowLooper.idleMainLooper();
                assertFalse(rows.get(i), screen.isFinishing());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A missing class becomes an AssertionError, failing the test without a checked
            // exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theBackKeyIsOfferedToTheRootFragmentFirst() {
        inEventE1();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BackKeepingFragment root = new BackKeepingFragment();
        // commitNow attaches the fragment synchronously, so it is the root fragment before the
        // first key event.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.root_container, root).commitNow();

        root.keepBack = true;
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        root.keepBack = false;
        // A full down and up pair goes through dispatchKeyEvent so the platform's back handling
        // runs, and idling lets the finish it triggers complete before the check.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshShowsASpinnerWhileSyncing() {
        inEventE1();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling first lets the toolbar menu be built, so findItem finds the refresh item.
        ShadowLooper.idleMainLooper();
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_refresh);
        activity.onOptionsItemSelected(refresh);
        // The spinner is the item's action view: set when the refresh starts and cleared when the
        // sync ends, which the wait then observes.
        assertNotNull(refresh.getActionView());
        waitFor(() -> refresh.getActionView() == null);
    }

    @Test
    public void theNoNetworkFrameShowsAndHides() {
        inEventE1();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View frame = activity.findViewById(R.id.no_network_connection_fragment);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so it can be restored for the second half.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        assertEquals(View.GONE, frame.getVisibility());
        // A null active network plus the connectivity broadcast, delivered by idling, shows the
        // frame; restoring the network and broadcasting again hides it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, frame.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void theLogoutBroadcastFinishesScreensInTheBackground() {
        inEventE1();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing first puts the activity in the background before the logout broadcast arrives.
        controller.pause();
        app.sendBroadcast(new Intent(BaseFragmentActivity.SUICIDE_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }
}
