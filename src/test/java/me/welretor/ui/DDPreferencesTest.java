/*
 * Exercises the settings screen, DDPreferencesActivity and its DDPreferencesFragment, against the
 * stub server from StubServerTest. Each test first calls inE1, which links the signed-in user to
 * event e1 on the server, copies the server's user record into StateManager with any requested
 * flags switched on, and saves that event's config. open then builds the activity and returns its
 * fragment. Taps go through click, which finds a preference's row in the fragment's list and
 * clicks it, so a hidden or removed preference fails the test. Results are checked in local state
 * (StateManager, started services and activities) and in the records the stub server keeps.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.StubServerTest;
import me.welretor.WebOAuthActivity;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.ibeacon.BeaconService;
import me.welretor.ui.dialog.LogoutAlertDialog;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.util.CloudConfigFileManager;

public class DDPreferencesTest extends StubServerTest {

    /**
     * Each call walks the seed again and returns the same nested Gson object, so properties added
     * through one call are seen by the next; the categories test relies on this when it changes
     * the config and saves it again.
     */
    private JsonObject config() {
        return server.getSeed().getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonObject("config");
    }

    /** Anna in e1, linked on the server; the app keeps the server's user with the given flags set. */
    private JsonObject inE1(String... flags) throws Exception {
        signInAs("g1", "anna@example.com");
        StateManager.setCurrentEvent(app, event("{\"id\":\"e1\",\"name\":\"Harbour Tech Summit\",\"primaryColor\":\"#2E7D32\"}"));
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // poll, because a plain local could not be assigned from inside the callback.
        boolean[] linked = new boolean[1];
        ServerApi.linkUser("e1", new NetworkRequestCallBack<List<User>>() {
            protected void handleResponse(ApiResponse<List<User>> result) {
                linked[0] = true;
            }
        });
        // linkUser answers asynchronously, so the method waits for the callback before reading the
        // server's link table; without the wait the g1/e1 entry may not exist yet.
        waitFor(() -> linked[0]);
        // The stub server keys links by user id and event id. The object returned here is the one
        // the server keeps, which is why later tests can assert on it after the app has sent
        // changes.
        JsonObject serverUser = server.getLinks().get("g1/e1");
        // Each named flag is set to true on the server record, so with no flags the user keeps the
        // server's defaults.
        for (String flag : flags) {
            serverUser.addProperty(flag, true);
        }
        // The local User is converted from the JSON after the loop, so it carries the same flags
        // as the server record.
        StateManager.setUser(app, new Gson().fromJson(serverUser, User.class));
        // The settings fragment reads this saved config when it is built, so any test that changes
        // the config must save it again and reopen the screen.
        CloudConfigFileManager.saveConfig(app, config());
        return serverUser;
    }

    private static DDPreferencesFragment open(Intent intent) {
        // setup() takes the activity through creation to resume. Idling the main looper then lets
        // queued fragment work run before the fragment is looked up in root_container.
        DDPreferencesActivity activity = Robolectric.buildActivity(DDPreferencesActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (DDPreferencesFragment) activity.getFragmentManager().findFragmentById(R.id.root_container);
    }

    private DDPreferencesFragment open() {
        return open(new Intent(app, DDPreferencesActivity.class));
    }

    /** Taps the row of a preference in the settings list. */
    private static void click(DDPreferencesFragment fragment, String key) {
        // Idling first lets any pending rebuild of the preference list finish, so the adapter
        // shows the current set.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference the fragment holds for the key. A
            // key whose preference was removed returns null and matches no row.
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                // performItemClick goes through the list's own item-click handling, so the
                // preference's click and change logic runs as it would on a real tap.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Getting here means no row holds the preference; the failure message names the key.
        throw new AssertionError(key + " is not shown");
    }

    /**
     * The cast is unchecked: the key must name an existing CheckBoxPreference, otherwise this
     * throws.
     */
    private static boolean checked(DDPreferencesFragment fragment, String key) {
        return ((CheckBoxPreference) fragment.findPreference(key)).isChecked();
    }

    private CurrentUserSettings serverSettings() {
        // Same one-slot pattern as inE1. The wait ends only on a non-null value, so a reply that
        // carries null never satisfies it.
        CurrentUserSettings[] settings = new CurrentUserSettings[1];
        ServerApi.getCurrentUserSettings(new NetworkRequestCallBack<CurrentUserSettings>() {
            protected void handleResponse(ApiResponse<CurrentUserSettings> result) {
                settings[0] = result.getValue();
            }
        });
        waitFor(() -> settings[0] != null);
        return settings[0];
    }

    @Test
    public void settingsOpenFromTheDrawerAndAllowingPrivateMessagesUpdatesTheUser() throws Exception {
        JsonObject serverUser = inE1();
        loadDump(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The Settings row is found by its text rather than its position.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).toString().equals("Settings")) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(DDPreferencesActivity.class.getName(), settings.getComponent().getClassName());
        // The intent captured from the drawer click is reused, so the screen starts exactly as the
        // drawer started it.
        DDPreferencesFragment fragment = open(settings);
        assertEquals("Version 1.0", fragment.findPreference("version").getTitle().toString());

        assertFalse(checked(fragment, "allow_private_messages"));
        // The click toggles the preference. The test waits for the local user to flip, then checks
        // that the server record and the checkbox agree.
        click(fragment, "allow_private_messages");
        waitFor(() -> StateManager.getUser(app).isAllowMessaging());
        assertTrue(serverUser.get("allowMessaging").getAsBoolean());
        assertTrue(checked(fragment, "allow_private_messages"));

        DDPreferencesActivity activity = (DDPreferencesActivity) fragment.getActivity();
        click(fragment, "privacy_policy");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // The url extra points at the stub server's privacy page.
        assertEquals("http://127.0.0.1:1/privacy", privacy.getStringExtra("url"));
        click(fragment, "about_this_app");
        WebsiteFragmentActivity about = Robolectric.buildActivity(WebsiteFragmentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("About this app", about.getSupportActionBar().getTitle().toString());
        // Menu items are passed straight to onOptionsItemSelected: logout only shows a
        // LogoutAlertDialog, and the home item finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_logout));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogoutAlertDialog);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void socialNetworksMessagingAndAConnectedAccountPickTheCategories() throws Exception {
        // Only the Twitter connected flag is set. Twitter therefore gets its own category and
        // leaves the connect list, while Facebook stays in the connect list and has no category of
        // its own.
        inE1("oAuthConnectedToTwitter");
        DDPreferencesFragment fragment = open();
        PreferenceCategory connect = (PreferenceCategory) fragment.findPreference("connect_accounts_category");
        assertNotNull(fragment.findPreference("messaging_category"));
        assertNotNull(fragment.findPreference("twitter_category"));
        assertNull(fragment.findPreference("facebook_category"));
        assertNull(fragment.findPreference("linkedin_category"));
        assertNotNull(connect.findPreference("facebook"));
        assertNull(connect.findPreference("twitter"));

        click(fragment, "twitter_push");
        assertTrue(app.isToPushToTwitter());
        // The LinkedIn row starts WebOAuthActivity for a result with MODE 3; the Twitter toggle in
        // PostUpdateTest uses MODE 1.
        click(fragment, "linkedin");
        Intent oauth = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(WebOAuthActivity.class.getName(), oauth.getComponent().getClassName());
        assertEquals(3, oauth.getIntExtra("MODE", 0));

        // An empty social_networks value and messaging_enabled set to the string false remove the
        // messaging, connect and Twitter categories and the Twitter row, even though the user is
        // still connected to Twitter. The screen is reopened because the old fragment was built
        // from the previous config.
        config().addProperty("social_networks", "");
        config().addProperty("messaging_enabled", "false");
        CloudConfigFileManager.saveConfig(app, config());
        fragment = open();
        for (String key : new String[]{"messaging_category", "connect_accounts_category", "twitter_category", "twitter"}) {
            assertNull(key, fragment.findPreference(key));
        }
    }

    @Test
    public void bothFollowerValuesAreSentOnOneChangeAndKeptOnlyOnSuccess() throws Exception {
        inE1();
        // The server's follower settings are stored locally first, so the screen starts with
        // receive on and push off.
        StateManager.keepUserSettings(app, serverSettings());
        DDPreferencesFragment fragment = open();
        assertTrue(checked(fragment, "receive_from_followers"));
        assertFalse(checked(fragment, "push_to_followers"));

        // A single click must send both values: afterwards the server copy still has receive true
        // and now has push true.
        click(fragment, "push_to_followers");
        waitFor(() -> StateManager.getUserSettings(app).isSendToFollowers());
        CurrentUserSettings sent = serverSettings();
        assertTrue(sent.isReceiveFromFollowers() && sent.isSendToFollowers());

        // The next click is made while signed in as g9. Once the progress dialog closes, receive
        // is still true, which shows that local settings change only when the server accepts the
        // update.
        signInAs("g9", "nobody@example.com");
        click(fragment, "receive_from_followers");
        // The progress dialog is captured right after the click, and its closing marks the end of
        // the request.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertTrue(StateManager.getUserSettings(app).isReceiveFromFollowers());
    }

    /** The next service started of the given class (metrics start their own service too). */
    private Intent nextStarted(Class<?> service) {
        // Drains the started-service queue, discarding intents of other classes until a match
        // appears. It returns null when the queue runs out, and each call consumes every intent it
        // skips.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    @Test
    public void agendaAndBeaconSwitchesStartTheRightService() throws Exception {
        inE1();
        DDPreferencesFragment fragment = open();
        // Clears services started while the screen opened, so only intents from the clicks below
        // are seen.
        shadowOf(app).clearStartedServices();
        // The agenda switch starts on. The first click turns it off and sends CANCEL to
        // AgendaAlarmService; the second turns it back on and sends CREATE.
        click(fragment, "agenda_notifications");
        assertFalse(StateManager.isAgendaNotificationEnabled(app));
        assertEquals("CANCEL", nextStarted(AgendaAlarmService.class).getAction());
        click(fragment, "agenda_notifications");
        assertEquals("CREATE", nextStarted(AgendaAlarmService.class).getAction());

        click(fragment, "beacon_notifications");
        assertFalse(StateManager.isBeaconNotificationEnabled(app));
        // Turning beacons off stops BeaconService and starts nothing, and turning them on starts
        // it again.
        assertEquals(BeaconService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(nextStarted(BeaconService.class));
        click(fragment, "beacon_notifications");
        assertNotNull(nextStarted(BeaconService.class));
    }

    @Test
    public void disconnectAsksFirstThenRebuildsFromTheReturnedUser() throws Exception {
        JsonObject serverUser = inE1("oAuthConnectedToTwitter");
        DDPreferencesFragment fragment = open();
        click(fragment, "disconnect_twitter");
        // Disconnect asks first. Idling the looper while the dialog is open shows that nothing
        // reached the server, because its flag is still true.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ShadowLooper.idleMainLooper();
        assertTrue(serverUser.get("oAuthConnectedToTwitter").getAsBoolean());

        // Only the positive button sends the disconnect. The fragment then rebuilds from the
        // returned user, dropping twitter_category and putting a Twitter connect row back.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragment.findPreference("twitter_category") == null);
        assertFalse(serverUser.get("oAuthConnectedToTwitter").getAsBoolean());
        assertNotNull(((PreferenceCategory) fragment.findPreference("connect_accounts_category")).findPreference("twitter"));
        assertFalse(StateManager.getUser(app).isOAuthConnectedToTwitter());

        // A Facebook user id from the session manager goes to the server the same way.
        fragment.facebookSMCalback.updateFacebookUserId("fb-17");
        // The wait is on the rebuild adding facebook_category, after which both the server and the
        // local user hold the Facebook connection.
        waitFor(() -> fragment.findPreference("facebook_category") != null);
        assertEquals("fb-17", serverUser.get("facebookUserId").getAsString());
        assertTrue(StateManager.getUser(app).isOAuthConnectedToFacebook());
    }

    @Test
    public void aFacebookConnectKeepsTheFacebookIdOnTheUser() throws Exception {
        inE1();
        // Connecting Facebook must store the active Session's user id on the local user.
        click(open(), "facebook");
        waitFor(() -> StateManager.getUser(app).isOAuthConnectedToFacebook());
        assertEquals(Session.getActiveSession().getUserId(), StateManager.getUser(app).getFacebookUserId());
    }

    @Test
    public void switchEventGoesOnToOnboardingOnlyOnResultOk() throws Exception {
        inE1();
        DDPreferencesFragment fragment = open();
        Activity settings = fragment.getActivity();
        // The event picker starts with frommainactivity set to true. A cancelled result starts
        // nothing and leaves the settings screen open.
        click(fragment, "switch_event");
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(SignInEventPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("frommainactivity", false));
        shadowOf(settings).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());

        click(fragment, "switch_event");
        // With RESULT_OK the settings activity starts OnboardingFlowActivity and finishes itself.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent onboarding = shadowOf(settings).getNextStartedActivity();
        assertEquals(OnboardingFlowActivity.class.getName(), onboarding.getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // Onboarding shows the current event's name, and its continue button starts MainActivity
        // and finishes.
        OnboardingFlowActivity start = Robolectric.buildActivity(OnboardingFlowActivity.class, onboarding).setup().get();
        assertEquals("Harbour Tech Summit", ((TextView) start.findViewById(R.id.onboarding_event_name)).getText().toString());
        start.findViewById(R.id.onboarding_continue).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
