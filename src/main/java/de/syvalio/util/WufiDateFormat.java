package de.syvalio.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats on a {@link WufiCalendar} in GMT. Every call returns a new instance, because
 * SimpleDateFormat is not thread-safe.
 */
public final class WufiDateFormat {

    private static final String DEFAULT_PATTERN = "dd.MM.yyyy HH:mm"; //NON-NLS
    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'"; //NON-NLS

    private WufiDateFormat() {
        // only static utility methods
    }

    /**
     * @return a format with the pattern "dd.MM.yyyy HH:mm"
     */
    public static SimpleDateFormat getSimpleDateFormat() {
        return getSimpleDateFormat(DEFAULT_PATTERN);
    }

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return onWufiCalendar(new SimpleDateFormat(pattern));
    }

    /**
     * @return a SimpleDateFormat of the short date of the default locale and the time as "HH:mm"
     */
    public static DateFormat getShortDate24HourFormat() {
        final String datePattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern();
        return getSimpleDateFormat(datePattern + " HH:mm"); //NON-NLS
    }

    /**
     * @return the short date and time format of the default locale
     */
    public static DateFormat getShortDateTimeFormat() {
        return onWufiCalendar(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
    }

    /**
     * @return a format like "2020-10-01T00:00:00Z"
     */
    public static DateFormat getUTCFormat() {
        return getSimpleDateFormat(UTC_PATTERN);
    }

    private static <T extends DateFormat> T onWufiCalendar(T format) {
        format.setCalendar(new WufiCalendar());
        return format;
    }
}
