// Stand-in for the maker's commons library (cn.wandersnail.commons.util.DateUtils), not served:
// calendar comparisons and date formatting with java.util.Calendar.
package cn.wandersnail.commons.util;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /**
     * True when both times fall in the same unit of the Calendar field (e.g. Calendar.DATE: the same
     * day of the same month and year), in the default time zone.
     */
    public static boolean isSame(int field, long time1, long time2) {
        return truncate(field, time1) == truncate(field, time2);
    }

    /**
     * True when the time falls on today's date.
     */
    public static boolean isToday(long time) {
        return isSame(Calendar.DATE, time, System.currentTimeMillis());
    }

    /**
     * True when the two times lie less than one unit of the Calendar field apart (e.g.
     * Calendar.DATE: less than a day).
     */
    public static boolean isWithin(int field, long time1, long time2) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Math.min(time1, time2));
        cal.add(field, 1);
        return Math.max(time1, time2) < cal.getTimeInMillis();
    }

    @NonNull
    public static String formatDate(long time, @NonNull String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    // The start of the field's unit that holds the time.
    private static long truncate(int field, long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        switch (field) {
            case Calendar.YEAR:
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                // fall through
            case Calendar.MONTH:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // fall through
            case Calendar.DATE:
            case Calendar.DAY_OF_YEAR:
            case Calendar.DAY_OF_WEEK:
            case Calendar.DAY_OF_WEEK_IN_MONTH:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                // fall through
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
                cal.set(Calendar.MINUTE, 0);
                // fall through
            case Calendar.MINUTE:
                cal.set(Calendar.SECOND, 0);
                // fall through
            case Calendar.SECOND:
                cal.set(Calendar.MILLISECOND, 0);
                break;
            default:
                break;
        }
        return cal.getTimeInMillis();
    }
}
