/*
 * Fixes a reference date and a window around it, all computed once when the class loads. The
 * reference date is midnight on October 1 of the current year, and the window runs from 100 years
 * before it to 100 years after it. Loading the class also sets the JVM default time zone to GMT,
 * so later code that uses default-zone calendars or formatters runs in GMT.
 */
package de.syvalio.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility for operations concerning dates.
 *
 */
public class DateUtil {

    public static final long WUFI_CALENDAR_OFFSET = 62_125_920_000_000L;

    public static final TimeZone WUFI_CALENDAR_TIMEZONE = TimeZone.getTimeZone("GMT");
    /**
     * Static initializers run in textual order, so this runs before the static block and keeps the
     * default zone in effect before the switch to GMT.
     */
    public static final TimeZone DEFAULT_TIMEZONE = TimeZone.getDefault();

    private static final Calendar INITIAL_CALENDAR;

    private static final Date EARLIEST_DATE;
    private static final Date LATEST_DATE;
    private static final Date INITIAL_DATE;

    static {
        TimeZone.setDefault(WUFI_CALENDAR_TIMEZONE);

        INITIAL_CALENDAR = new WufiCalendar(WUFI_CALENDAR_TIMEZONE);
        INITIAL_CALENDAR.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        INITIAL_CALENDAR.set(Calendar.MONTH, Calendar.OCTOBER);
        INITIAL_CALENDAR.set(Calendar.DAY_OF_MONTH, 1);
        INITIAL_CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
        INITIAL_CALENDAR.set(Calendar.MINUTE, 0);
        INITIAL_CALENDAR.set(Calendar.SECOND, 0);
        INITIAL_CALENDAR.set(Calendar.MILLISECOND, 0);

        INITIAL_DATE = INITIAL_CALENDAR.getTime();

        // Works on a clone so INITIAL_CALENDAR stays unchanged. The same copy moves back 100 years
        // and then forward 200, so for current year Y the dates are October 1 of Y-100 and of
        // Y+100.
        Calendar tmp = (Calendar) INITIAL_CALENDAR.clone();
        tmp.add(Calendar.YEAR, -100);
        EARLIEST_DATE = tmp.getTime();
        tmp.add(Calendar.YEAR, 200);
        LATEST_DATE = tmp.getTime();
    }

    private DateUtil() {
        // only static utility methods
    }

    public static Date getInitialDate() {
        return INITIAL_DATE;
    }

    /**
     * @return the date 100 years before the initial date
     */
    public static Date getEarliestDate() {
        return EARLIEST_DATE;
    }

    /**
     * @return the date 100 years after the initial date
     */
    public static Date getLatestDate() {
        return LATEST_DATE;
    }
}
