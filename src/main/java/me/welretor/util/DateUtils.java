package me.welretor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date checks and the period texts shown in lists and the event picker.
 */
public class DateUtils {

    private static final String DASH = " \u2013 ";

    public static boolean isInPast(Date date) {
        // A null date counts as not in the past.
        return date != null && date.getTime() < System.currentTimeMillis();
    }

    /** Event dates, e.g. "Mar 3 – 5, 2015", "Mar 30 – Apr 2, 2015" or "Dec 30, 2014 – Jan 2, 2015". */
    public static String getEventPeriod(Date start, Date end) {
        // Calendars and formats here use the device's time zone and locale.
        Calendar s = Calendar.getInstance();
        s.setTime(start);
        Calendar e = Calendar.getInstance();
        e.setTime(end);
        boolean sameYear = s.get(Calendar.YEAR) == e.get(Calendar.YEAR);
        boolean sameMonth = sameYear && s.get(Calendar.MONTH) == e.get(Calendar.MONTH);
        String endText = format("MMM d, yyyy", end, null);
        // A one-day event shows only the end date, e.g. "Mar 3, 2015".
        if (sameMonth && s.get(Calendar.DAY_OF_MONTH) == e.get(Calendar.DAY_OF_MONTH)) {
            return endText;
        } else if (sameMonth) {
            return format("MMM d", start, null) + DASH + format("d, yyyy", end, null);
        } else if (sameYear) {
            return format("MMM d", start, null) + DASH + endText;
        }
        return format("MMM d, yyyy", start, null) + DASH + endText;
    }

    /**
     * Session time in the event's time zone (the device's when null), e.g. "Tue, Mar 3, 9:00 AM – 10:30 AM";
     * the end carries its own day when it falls on another day.
     */
    public static String getPeriod(Date start, Date end, String timeZone) {
        // TimeZone.getTimeZone returns GMT for an unknown id instead of failing.
        TimeZone zone = timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
        String startDay = format("EEE, MMM d", start, zone);
        String endDay = format("EEE, MMM d", end, zone);
        // Days are compared as formatted in the zone: 11 PM to 1 AM gives "Tue, Mar 3, 11:00 PM –
        // Wed, Mar 4, 1:00 AM".
        String endText = startDay.equals(endDay) ? format("h:mm a", end, zone) : endDay + ", " + format("h:mm a", end, zone);
        return startDay + ", " + format("h:mm a", start, zone) + DASH + endText;
    }

    /** Relative time such as "2 hours ago" or "in 5 minutes". */
    public static String getFriendlyTime(Date date) {
        // date must not be null; the text never goes below one minute.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    private static String format(String pattern, Date date, TimeZone zone) {
        // A new SimpleDateFormat per call, because the class is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (zone != null) {
            format.setTimeZone(zone);
        }
        return format.format(date);
    }
}
