/*
 * Sets the default zone far from GMT, then builds a date from its fields on a WufiCalendar. The
 * date must format and parse back to the same fields and instant, and the UTC format must write it
 * with a Z suffix. The old zone is restored in finally.
 */
package de.syvalio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class WufiDateFormatTest {

    @Test
    void formatsAndParsesInGmtWhateverTheDefaultZone() throws ParseException {
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            Calendar cal = new WufiCalendar();
            cal.set(2000, Calendar.MARCH, 1, 12, 30, 0);
            Date date = cal.getTime();

            SimpleDateFormat format = WufiDateFormat.getSimpleDateFormat("dd.MM.yyyy HH:mm");
            assertEquals("01.03.2000 12:30", format.format(date));
            assertEquals(date, format.parse("01.03.2000 12:30"));

            DateFormat utc = WufiDateFormat.getUTCFormat();
            // DateFormat.format also takes a Number, read as milliseconds.
            assertEquals("2000-03-01T12:30:00Z", utc.format(date.getTime()));
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
