package me.welretor.ui.agenda;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.api.model.Admin;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.BaseTabsFragment;
import me.welretor.util.CloudConfigFileManager;

/**
 * An agenda list (ARGS = its list id) by day: one tab per day that has items, days counted in
 * the event's time zone, each page an AgendaDayListFragment of that list and day.
 */
public class AgendaTabsFragment extends BaseTabsFragment {

    @Override
    public List<Pair<Class<?>, Bundle>> getTabsForPager() {
        String listId = getArguments().getString(BaseListFragment.ARGS);
        Admin event = CloudConfigFileManager.getEventConfig(getActivity());
        TimeZone zone = event == null || event.getTimeZone() == null ? TimeZone.getDefault() : TimeZone.getTimeZone(event.getTimeZone());
        SimpleDateFormat title = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        title.setTimeZone(zone);
        List<Pair<Class<?>, Bundle>> tabs = new ArrayList<Pair<Class<?>, Bundle>>();
        Cursor days = getActivity().getContentResolver().query(ItemTable.buildDaysInAgendaUri(listId), null, null, null, null);
        long dayEnd = Long.MIN_VALUE;
        while (days != null && days.moveToNext()) {
            long start = days.getLong(0);
            if (start <= dayEnd) {
                continue;
            }
            Calendar day = Calendar.getInstance(zone);
            day.setTimeInMillis(start);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long dayStart = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            dayEnd = day.getTimeInMillis() - 1;
            Bundle args = new Bundle();
            args.putString(BaseListFragment.ARGS, listId);
            args.putString(TAB_TITLE, title.format(dayStart));
            args.putLong(AgendaDayListFragment.DAY_START, dayStart);
            args.putLong(AgendaDayListFragment.DAY_END, dayEnd);
            tabs.add(new Pair<Class<?>, Bundle>(AgendaDayListFragment.class, args));
        }
        if (days != null) {
            days.close();
        }
        return tabs;
    }
}
