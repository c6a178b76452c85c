package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor.IItemsQuery;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

/**
 * Schedules ("CREATE") or cancels ("CANCEL") the agenda reminder alarms: one alarm per favourite
 * that starts later than REMINDER_BEFORE_MS from now, ringing that long before its start. The
 * alarm comes back here ("NOTIFY") and shows a notification that opens the item's details. The
 * ids of the alarms set are kept, so CANCEL removes exactly those.
 */
public class AgendaAlarmService extends IntentService {

    /** How long before a session starts its reminder shows. */
    public static final long REMINDER_BEFORE_MS = 10 * 60 * 1000;
    private static final String ACTION_NOTIFY = "NOTIFY";
    private static final String PREFS = "agenda_alarms";
    private static final String ALARM_IDS = "ids";
    private static final String CHANNEL = "agenda";

    public AgendaAlarmService() {
        super("AgendaAlarmService");
    }

    /** Sets the reminders again from the stored favourites, when agenda reminders are on. */
    public static void recreateAlarms(Context context) {
        if (StateManager.isAgendaNotificationEnabled(context)) {
            context.startService(new Intent(context, AgendaAlarmService.class).setAction("CREATE"));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("CREATE".equals(intent.getAction())) {
            cancelAlarms();
            createAlarms();
        } else if ("CANCEL".equals(intent.getAction())) {
            cancelAlarms();
        } else if (ACTION_NOTIFY.equals(intent.getAction())) {
            showNotification(intent);
        }
    }

    private void createAlarms() {
        if (!StateManager.isAgendaNotificationEnabled(this)) {
            return;
        }
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Set<String> ids = new HashSet<String>();
        Cursor cursor = getContentResolver().query(ItemTable.buildAllUserAgendaUri(), IItemsQuery.PROJECTION, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            long at = cursor.getLong(IItemsQuery.START_DATE) - REMINDER_BEFORE_MS;
            if (at > System.currentTimeMillis()) {
                String id = cursor.getString(IItemsQuery.ID);
                Intent notify = alarmIntent(id).putExtra("name", cursor.getString(IItemsQuery.NAME))
                        .putExtra("start", cursor.getLong(IItemsQuery.START_DATE)).putExtra("end", cursor.getLong(IItemsQuery.END_DATE));
                alarms.set(AlarmManager.RTC_WAKEUP, at, PendingIntent.getService(this, 0, notify,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                ids.add(id);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putStringSet(ALARM_IDS, ids).apply();
    }

    private void cancelAlarms() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs.getStringSet(ALARM_IDS, new HashSet<String>())) {
            alarms.cancel(PendingIntent.getService(this, 0, alarmIntent(id), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        prefs.edit().remove(ALARM_IDS).apply();
    }

    /** The item's alarm; its data (the item's uri) tells the alarms apart. */
    private Intent alarmIntent(String itemId) {
        return new Intent(this, AgendaAlarmService.class).setAction(ACTION_NOTIFY).setData(ItemTable.buildItemUri(itemId));
    }

    private void showNotification(Intent intent) {
        String itemId = intent.getData().getLastPathSegment();
        Admin event = CloudConfigFileManager.getEventConfig(this);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.agenda_notifications), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(intent.getStringExtra("name"))
                .setContentText(DateUtils.getPeriod(new Date(intent.getLongExtra("start", 0)), new Date(intent.getLongExtra("end", 0)),
                        event == null ? null : event.getTimeZone()))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, itemId.hashCode(), ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, this),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(itemId.hashCode(), builder.build());
    }
}
