package me.welretor;

import android.content.Context;

import me.welretor.api.model.Admin;

/**
 * Gives the configuration of the event the user picked.
 */
public class EventConfigManager {

    private final Context mContext;

    private EventConfigManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static EventConfigManager getInstance(Context context) {
        return new EventConfigManager(context);
    }

    public Admin getEventConfig() {
        return StateManager.getCurrentEvent(mContext);
    }
}
