/*
 * Checks the agenda reminders: AgendaAlarmService sets one AlarmManager alarm per upcoming
 * favourite on CREATE, removes them on CANCEL, and running an alarm's own saved intent posts that
 * item's notification. Services run synchronously by calling onHandleIntent directly, and intents
 * the app starts are taken from Robolectric's started-service queue and run the same way. An alarm
 * is identified by the last path segment of its intent's data, which is the item id.
 */
package me.welretor.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.EventE1Test;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class AgendaAlarmServiceTest extends EventE1Test {

    /**
     * One hour ahead, fixed once per test because JUnit builds a new instance for each; the seeded
     * sessions and the expected trigger time both derive from it.
     */
    private final long start = System.currentTimeMillis() + 3600000L;

    private void run(String action) {
        run(new Intent(app, AgendaAlarmService.class).setAction(action));
    }

    private void run(Intent intent) {
        Robolectric.buildIntentService(AgendaAlarmService.class, intent).create().get().onHandleIntent(intent);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** A past favourite, an upcoming favourite and an upcoming other item. */
    private void upcomingSessions() {
        inEventE1(false);
        // Runs from one hour ago to half an hour ago, so it is already over and gets no reminder.
        addItem("e1-se8", "e1-sessions", "Morning Talk", start - 7200000L, start - 5400000L, true);
        addItem("e1-se9", "e1-sessions", "Evening Talk", start, start + 1800000L, true);
        // Same time as Evening Talk but not a favourite, so CREATE must skip it.
        addItem("e1-se10", "e1-sessions", "Not Mine", start, start + 1800000L, false);
    }

    /** Runs the agenda alarm intents that the app has started, as the system would. */
    private void runStartedServices() {
        // Drains the whole queue; intents for other services are discarded.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (AgendaAlarmService.class.getName().equals(started.getComponent().getClassName())) {
                run(started);
            }
        }
    }

    private boolean remindersAre(String itemIds) {
        runStartedServices();
        List<String> reminded = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            reminded.add(shadowOf(alarm.operation).getSavedIntent().getData().getLastPathSegment());
        }
        // Sorted so the string does not depend on alarm order, e.g. "[e1-se1, e1-se2]".
        Collections.sort(reminded);
        return reminded.toString().equals(itemIds);
    }

    @Test
    public void theFavouritesOfTheUserDumpAndEachBookmarkOfTheAppAsShippedSetTheReminders() {
        dateEventE1FromTomorrow();
        SignInEventPickerActivity picker = tapEventE1();
        waitFor(() -> {
            runStartedServices(); // CREATE as the picker sends it, before the dumps arrive
            return picker.isFinishing();
        });
        waitFor(() -> remindersAre("[e1-se2]"));
        ListView day = page(openSessions(), 0);
        // The add button toggles: on row 0 it adds e1-se1, and on row 1 it takes e1-se2 out again;
        // each change starts the agenda service that remindersAre then runs.
        addButton(day, 0).performClick();
        waitFor(() -> remindersAre("[e1-se1, e1-se2]"));
        addButton(day, 1).performClick();
        waitFor(() -> remindersAre("[e1-se1]"));
    }

    @Test
    public void createSetsAReminderForEachUpcomingFavouriteWhoseNotificationOpensTheItem() {
        upcomingSessions();
        run("CREATE");
        assertEquals(1, alarms().size());
        // The single alarm fires REMINDER_BEFORE_MS before Evening Talk starts.
        assertEquals(start - AgendaAlarmService.REMINDER_BEFORE_MS, alarms().get(0).getTriggerAtMs());

        // Running the alarm's saved intent does what the system would do when the alarm fires.
        run(shadowOf(alarms().get(0).operation).getSavedIntent());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Evening Talk", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Intent has no value equality, so both are compared through toUri(0).
        assertEquals(ItemDetailsFragmentActivity.createItemDetailsIntent("e1-se9", app).toUri(0),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().toUri(0));
    }

    @Test
    public void cancelRemovesTheAlarmsAndNoneAreSetWithRemindersOff() {
        upcomingSessions();
        run("CREATE");
        assertEquals(1, alarms().size());
        run("CANCEL");
        assertTrue(alarms().isEmpty());

        StateManager.setAgendaNotification(app, false);
        run("CREATE");
        assertTrue(alarms().isEmpty());
    }
}
