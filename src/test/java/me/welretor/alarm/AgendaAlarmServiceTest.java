package me.welretor.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import me.welretor.EventE1Test;
import me.welretor.StateManager;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class AgendaAlarmServiceTest extends EventE1Test {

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

    /** e1-se2 stays a favourite but is past; one upcoming favourite and one upcoming other item. */
    private void upcomingSessions() {
        inEventE1(true);
        addItem("e1-se9", "e1-sessions", "Evening Talk", start, start + 1800000L, true);
        addItem("e1-se10", "e1-sessions", "Not Mine", start, start + 1800000L, false);
    }

    @Test
    public void createSetsAReminderForEachUpcomingFavouriteWhoseNotificationOpensTheItem() {
        upcomingSessions();
        run("CREATE");
        assertEquals(1, alarms().size());
        assertEquals(start - AgendaAlarmService.REMINDER_BEFORE_MS, alarms().get(0).getTriggerAtMs());

        run(shadowOf(alarms().get(0).operation).getSavedIntent());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Evening Talk", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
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
