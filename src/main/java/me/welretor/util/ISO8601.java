/*
 * Converts between Date and ISO-8601 text. Output is always UTC with milliseconds and a literal Z.
 * Input is matched by a regex, and the missing parts are filled in so that one SimpleDateFormat
 * pattern can parse every accepted form.
 */
package me.welretor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO-8601 date-time strings, e.g. 2015-03-05T09:30:00.000Z.
 */
public class ISO8601 {

    /**
     * Groups: 1 date, 2 hours and minutes, 3 seconds, 4 fraction, 5 zone; the time and zone are
     * optional, and a space may stand in for T.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    /** Formats a date in UTC with milliseconds. */
    public static String fromDate(Date date) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String now() {
        return fromDate(new Date());
    }

    /** Parses a date, or a date-time with optional seconds, fraction and zone (no zone means UTC). */
    public static Date toDate(String iso) throws ParseException {
        // Null becomes the empty string, so it fails the match and throws ParseException like any
        // other bad input.
        Matcher m = PATTERN.matcher(iso == null ? "" : iso.trim());
        if (!m.matches()) {
            throw new ParseException("Not an ISO-8601 date: " + iso, 0);
        }
        String time = m.group(2) == null ? "00:00" : m.group(2);
        String seconds = m.group(3) == null ? "00" : m.group(3);
        // The fraction is padded and then cut to three digits, e.g. "5" gives "500" and "123456"
        // gives "123".
        String millis = m.group(4) == null ? "000" : (m.group(4) + "00").substring(0, 3);
        // Z or no zone becomes +0000; colons are dropped, e.g. "+05:30" gives "+0530".
        String zone = m.group(5) == null || m.group(5).equals("Z") ? "+0000" : m.group(5).replace(":", "");
        // A zone of hours only, such as "-08", gets "00" minutes to fit the Z pattern.
        if (zone.length() == 3) {
            zone += "00";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
        // e.g. "2015-03-05T09:30+01:00" is parsed as "2015-03-05 09:30:00.000+0100".
        return format.parse(m.group(1) + " " + time + ":" + seconds + "." + millis + zone);
    }
}
