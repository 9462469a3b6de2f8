package de.syvalio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class WufiCalendarTest {

    private static final long HOUR = 3_600_000L;

    /** Builds a date from its fields, as DateUtil does. */
    private static long millis(int year, int month, int day, int hour) {
        Calendar cal = new WufiCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        return cal.getTimeInMillis();
    }

    /** Reads the fields of a time, as the 1D result does with its end date. */
    private static String fields(long millis) {
        Calendar cal = new WufiCalendar();
        cal.setTimeInMillis(millis);
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH)
                + " " + cal.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    void hourOffsetsBecomeDatesOfYearsWithoutLeapDays() {
        // a new calendar starts at year 0, which lies the offset of DateUtil before millisecond 0
        assertEquals(-DateUtil.WUFI_CALENDAR_OFFSET, new WufiCalendar().getTimeInMillis());

        long end2019 = millis(2019, Calendar.DECEMBER, 31, 23);
        assertEquals("2020-1-1 0", fields(end2019 + HOUR));
        assertEquals(end2019 + HOUR, millis(2020, Calendar.JANUARY, 1, 0));

        for (int year : new int[] {4, 2000}) {
            long feb28 = millis(year, Calendar.FEBRUARY, 28, 0);
            assertEquals(year + "-3-1 0", fields(feb28 + 24 * HOUR));
            assertEquals(feb28 + 24 * HOUR, millis(year, Calendar.MARCH, 1, 0));
        }

        // 8760 hours are one year, also when added as a year
        long start = millis(2020, Calendar.OCTOBER, 1, 0);
        assertEquals("2021-10-1 0", fields(start + 8760 * HOUR));
        Calendar cal = new WufiCalendar();
        cal.setTimeInMillis(start);
        cal.add(Calendar.YEAR, 1);
        assertEquals(start + 8760 * HOUR, cal.getTimeInMillis());
    }
}
