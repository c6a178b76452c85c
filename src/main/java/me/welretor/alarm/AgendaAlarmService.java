package me.welretor.alarm;

import android.app.IntentService;
import android.content.Intent;

/**
 * Schedules ("CREATE") or cancels ("CANCEL") the agenda reminder alarms.
 */
public class AgendaAlarmService extends IntentService {

    public AgendaAlarmService() {
        super("AgendaAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
