/*
 * Tests the notification screen against the stub server's notifications seeded under key g1/e1.
 * Tests edit that seed JSON in place before opening the screen. They then check order, text, tap
 * targets, read marking, the clear-all menu, hidden-row overlays, the support header, push
 * handling, the profile bell and scroll restore. A notification counts as read on the server once
 * its seed entry gains a "read" property. The open helpers poll until the expected number of rows,
 * header views excluded, is on screen, and text() shifts row indexes past any header. The tests
 * expect a fresh NotificationsManager to report the unread count left by earlier fetches and taps.
 */
package me.welretor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.helpshift.ConversationActivity;
import com.helpshift.Helpshift;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.StubServerTest;
import me.welretor.pinnacle2014.GcmIntentService;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

public class NotificationFragmentActivityTest extends StubServerTest {

    @Before
    public void inEventE1() {
        signInAs("g1", "anna@example.com");
        // The event name set here is prefixed to reminder text, as the test at 445 shows; with no
        // event at 461 the prefix is gone.
        StateManager.setCurrentEvent(app, event("{\"id\":\"e1\",\"name\":\"Harbour Tech Summit\",\"primaryColor\":\"#2E7D32\"}"));
    }

    /**
     * Returns the live seed array, so edits made to it change what the server sends next.
     */
    private JsonArray seeded() {
        return server.getSeed().getAsJsonObject("notifications").getAsJsonArray("g1/e1");
    }

    private static ListView list(ActivityController<NotificationFragmentActivity> screen) {
        return (ListView) screen.get().findViewById(R.id.notifications_list);
    }

    /** Opens the screen and waits until its list shows the given number of notifications. */
    private static ActivityController<NotificationFragmentActivity> open(Intent intent, int rows) {
        ActivityController<NotificationFragmentActivity> screen = Robolectric.buildActivity(NotificationFragmentActivity.class, intent).setup();
        ListView list = list(screen);
        // Also waits for at least one laid-out child, so getChildAt works in the asserts that
        // follow.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == rows && list.getChildCount() > 0);
        return screen;
    }

    private ActivityController<NotificationFragmentActivity> open(int rows) {
        return open(NotificationFragmentActivity.createIntent(app), rows);
    }

    private static String text(ListView list, int row) {
        // Skips any support header above the first notification.
        View view = list.getChildAt(row + list.getHeaderViewsCount());
        return ((TextView) view.findViewById(R.id.notification_list_item_text)).getText().toString();
    }

    private static boolean serverRead(JsonElement notification) {
        return notification.getAsJsonObject().has("read");
    }

    @Test
    public void theDrawersRowOpensTheUsersNotificationsFromTheServer() {
        loadDump(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).toString().equals(app.getString(R.string.drawer_notifications))) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        // The drawer row opens the screen, which shows three notifications.
        ListView list = list(open(shadowOf(main).getNextStartedActivity(), 3));
        assertEquals("Ben Okafor started following you", text(list, 0));
        assertEquals("5 minutes ago", ((TextView) list.getChildAt(0).findViewById(R.id.notification_list_item_time)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.notification_list_item_post_image).getVisibility());
        // All three seeded notifications start unread.
        assertEquals(3, new NotificationsManager().getUnreadCount());
    }

    @Test
    public void rowsComeNewestFirstAndClearAllHidesItselfAndZeroesTheUnreadCount() {
        // Setting minutesAgo to 1 makes the third seed entry the newest, so it moves to row 0
        // ahead of the follow notice; rows go by age, not seed order.
        seeded().get(2).getAsJsonObject().addProperty("minutesAgo", 1);
        ActivityController<NotificationFragmentActivity> screen = open(3);
        ListView list = list(screen);
        assertEquals("Harbour Tech Summit Building Offline Apps starts in 15 minutes", text(list, 0));
        assertEquals("Ben Okafor started following you", text(list, 1));

        Toolbar toolbar = (Toolbar) screen.get().findViewById(R.id.toolbar);
        MenuItem clearAll = toolbar.getMenu().findItem(R.id.menu_clear_all);
        assertTrue(clearAll.isVisible());
        // Runs the clear-all action as a tap on the menu item would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_clear_all, 0);
        waitFor(() -> list.getCount() == 0);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_clear_all).isVisible());
        assertEquals(0, new NotificationsManager().getUnreadCount());
        // The server updates arrive asynchronously, so this polls until all three seed entries
        // carry "read".
        waitFor(() -> serverRead(seeded().get(0)) && serverRead(seeded().get(1)) && serverRead(seeded().get(2)));
    }

    @Test
    public void rowsShowWithoutAnEventConfig() {
        open(3);
        // The first open ran with the event set; the second, after clearing it, shows the reminder
        // without the event-name prefix.
        StateManager.setCurrentEvent(app, null);
        ListView list = list(open(3));
        assertEquals("Ben Okafor started following you", text(list, 0));
        assertEquals("Building Offline Apps starts in 15 minutes", text(list, 2));
    }

    @Test
    public void aTapMarksTheRowReadAndOpensItsTargetOrNothing() {
        ActivityController<NotificationFragmentActivity> screen = open(3);
        ListView list = list(screen);
        // Tapping the follow notice opens a profile and drops the unread count from 3 to 2.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ProfileDisplayFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, new NotificationsManager().getUnreadCount());
        waitFor(() -> serverRead(seeded().get(0)));

        list.getChildAt(1).performClick();
        // The second row has no target, so nothing starts, yet the tap still marks it read and the
        // third stays unread on the server.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertEquals(1, new NotificationsManager().getUnreadCount());
        waitFor(() -> serverRead(seeded().get(1)));
        assertFalse(serverRead(seeded().get(2)));

        // The reminder opens the item's details.
        list.getChildAt(2).performClick();
        Intent item = shadowOf(screen.get()).getNextStartedActivity();
        // toUri(0) serializes the whole intent, extras included, so this checks the exact details
        // intent for item e1-se2.
        assertEquals(ItemDetailsFragmentActivity.createItemDetailsIntent("e1-se2", app).toUri(0), item.toUri(0));
        assertEquals(0, new NotificationsManager().getUnreadCount());
    }

    @Test
    public void hiddenRowsAreCovered() {
        // Marking the second entry hidden covers only row 1 with the overlay.
        seeded().get(1).getAsJsonObject().addProperty("hidden", true);
        ListView list = list(open(3));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.notification_list_item_overlay).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.notification_list_item_overlay).getVisibility());
    }

    @Test
    public void theSupportHeaderShowsOnlyWithUnreadRepliesAndOpensTheInbox() {
        // With no support replies, no header view is added.
        assertEquals(0, list(open(3)).getHeaderViewsCount());

        // Each reply raises the header's count, and the text switches to the plural form at 2.
        Helpshift.receiveReply(app, "We are looking into it");
        ListView list = list(open(3));
        TextView header = (TextView) list.getChildAt(0).findViewById(R.id.helpshift_notification_list_item_text);
        assertEquals("You have 1 new support message", header.getText().toString());

        Helpshift.receiveReply(app, "Fixed in the next version");
        ActivityController<NotificationFragmentActivity> screen = open(3);
        list = list(screen);
        header = (TextView) list.getChildAt(0).findViewById(R.id.helpshift_notification_list_item_text);
        assertEquals("You have 2 new support messages", header.getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(ConversationActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushFetchesTheNotificationsAndPostsOneThatOpensTheScreen() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Ben Okafor started following you");
        // The broadcast goes to the app's receiver; idling the main looper delivers it, and the
        // receiver starts GcmIntentService.
        app.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

        // The service is built and started by hand from the captured intent.
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until the fetch has stored three unread notifications and exactly one system
        // notification is posted.
        waitFor(() -> new NotificationsManager().getUnreadCount() == 3 && shadowOf(manager).size() == 1);
        Notification posted = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Ben Okafor started following you", shadowOf(posted).getContentText().toString());
        // Tapping the posted notification must open the notification screen.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationFragmentActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void theProfilesBellFetchesTheUnreadCountWhenItShows() {
        SignInEventPickerActivity picker = Robolectric.setupActivity(SignInEventPickerActivity.class);
        // Picking the event by name lets the profile load; its bell then fetches the count and
        // shows "3".
        pickEvent(picker, "Harbour Tech Summit");
        waitFor(picker::isFinishing);
        ProfileDisplayFragmentActivity profile = Robolectric.buildActivity(ProfileDisplayFragmentActivity.class,
                ProfileDisplayFragmentActivity.createProfileActivityIntent(StateManager.getUserId(app), app)).setup().get();
        TextView count = (TextView) profile.findViewById(R.id.notification_count_count);
        waitFor(() -> "3".equals(count.getText().toString()));
    }

    @Test
    public void theScrollPositionSurvivesARecreate() {
        // Adds n4 to n30, 27 entries, so with the three seeded ones the list has 30 rows and can
        // scroll.
        for (int i = 4; i <= 30; i++) {
            JsonObject more = new JsonObject();
            more.addProperty("id", "n" + i);
            more.addProperty("message", "Reminder " + i);
            more.addProperty("targetType", "item");
            more.addProperty("minutesAgo", 100 + i);
            seeded().add(more);
        }
        ActivityController<NotificationFragmentActivity> screen = open(30);
        // Scrolls row 12 to 7 pixels above the top; idling the looper applies the layout before
        // the check.
        list(screen).setSelectionFromTop(12, -7);
        ShadowLooper.idleMainLooper();
        assertEquals(12, list(screen).getFirstVisiblePosition());

        // recreate() saves the list state and builds a new activity, so the list is looked up
        // again and must come back at row 12 with the same offset of -7.
        screen.recreate();
        ListView list = list(screen);
        waitFor(() -> list.getCount() == 30 && list.getChildCount() > 0);
        assertEquals(12, list.getFirstVisiblePosition());
        assertEquals(-7, list.getChildAt(0).getTop());
    }
}
