package de.syvalio.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The calendar of the simulation results: every year has 365 days, February always has 28, there
 * are no leap days. 8760 hours are exactly one year.
 * <p>
 * Millisecond 0 is 1 January 1970, 00:00 GMT in this calendar, so 1 January of year 0 lies
 * {@link DateUtil#WUFI_CALENDAR_OFFSET} milliseconds before it, and a {@link java.util.Date} of
 * this calendar stays within days of the Gregorian date with the same fields.
 * <p>
 * YEAR counts from 0 and ERA is always AD. When both a day of the month and a day of the year, or
 * both HOUR_OF_DAY and HOUR/AM_PM are set, the one set last counts. A calendar built without a
 * time starts at 1 January of year 0, 00:00; fields left unset after {@link #clear()} count as
 * 1 January 1970, 00:00, as in {@link GregorianCalendar}.
 */
public class WufiCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 3581772740465384517L;

    private static final int DAYS_PER_YEAR = 365;
    private static final long MINUTE_MS = 60_000L;
    private static final long HOUR_MS = 60 * MINUTE_MS;
    private static final long DAY_MS = 24 * HOUR_MS;
    /**
     * Days from 1 January of year 0 to millisecond 0. A compile-time constant, so reading it does
     * not initialise DateUtil, whose static initialiser builds a WufiCalendar.
     */
    private static final long EPOCH_DAY = DateUtil.WUFI_CALENDAR_OFFSET / DAY_MS;
    /**
     * Millisecond 0 falls on a Thursday, as in the Gregorian calendar.
     */
    private static final int EPOCH_DAY_OF_WEEK = THURSDAY;
    private static final int DEFAULT_YEAR = 1970;

    private static final int[] MONTH_LENGTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private static final int[] MONTH_START = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    // ERA, YEAR, MONTH, WEEK_OF_YEAR, WEEK_OF_MONTH, DAY_OF_MONTH, DAY_OF_YEAR, DAY_OF_WEEK,
    // DAY_OF_WEEK_IN_MONTH, AM_PM, HOUR, HOUR_OF_DAY, MINUTE, SECOND, MILLISECOND, ZONE_OFFSET,
    // DST_OFFSET
    private static final int[] MIN_VALUES = {
            AD, 0, JANUARY, 1, 0, 1, 1, SUNDAY, 1, AM, 0, 0, 0, 0, 0, (int) (-13 * HOUR_MS), 0};
    private static final int[] LEAST_MAX_VALUES = {
            AD, 292_278_994, DECEMBER, 52, 4, 28, DAYS_PER_YEAR, SATURDAY, 4, PM, 11, 23, 59, 59, 999,
            (int) (14 * HOUR_MS), (int) (20 * MINUTE_MS)};
    private static final int[] MAX_VALUES = {
            AD, 292_278_994, DECEMBER, 53, 6, 31, DAYS_PER_YEAR, SATURDAY, 5, PM, 11, 23, 59, 59, 999,
            (int) (14 * HOUR_MS), (int) (2 * HOUR_MS)};

    /**
     * When each field was last given a value through {@link #set(int, int)}; decides between
     * fields that say the same thing. Filled lazily, because the super constructor already
     * computes fields.
     */
    private int[] setOrder;
    private int nextOrder;
    /**
     * The value of nextOrder when the fields were last computed from the time.
     */
    private int computedAt;

    /**
     * A calendar in GMT at 1 January of year 0, 00:00.
     */
    public WufiCalendar() {
        this(TimeZone.getTimeZone("GMT"));
    }

    /**
     * A calendar in the given zone at 1 January of year 0, 00:00 local time.
     */
    public WufiCalendar(TimeZone zone) {
        super(zone);
        clear();
        set(YEAR, 0);
    }

    @Override
    public void set(int field, int value) {
        super.set(field, value);
        if (setOrder == null) {
            setOrder = new int[FIELD_COUNT];
        }
        setOrder[field] = ++nextOrder;
    }

    @Override
    protected void computeTime() {
        final long year = valueOf(YEAR, DEFAULT_YEAR);
        final long day;
        if (isSet[DAY_OF_YEAR] && order(DAY_OF_YEAR) > Math.max(order(DAY_OF_MONTH), order(MONTH))) {
            day = year * DAYS_PER_YEAR + valueOf(DAY_OF_YEAR, 1) - 1;
        } else {
            final long months = year * 12 + valueOf(MONTH, JANUARY);
            day = dayNumber(Math.floorDiv(months, 12), Math.floorMod(months, 12), 1) + valueOf(DAY_OF_MONTH, 1) - 1;
        }
        long millisOfDay;
        if ((isSet[HOUR] || isSet[AM_PM]) && Math.max(order(HOUR), order(AM_PM)) > order(HOUR_OF_DAY)) {
            millisOfDay = (valueOf(AM_PM, AM) * 12L + valueOf(HOUR, 0)) * HOUR_MS;
        } else {
            millisOfDay = valueOf(HOUR_OF_DAY, 0) * HOUR_MS;
        }
        millisOfDay += valueOf(MINUTE, 0) * MINUTE_MS + valueOf(SECOND, 0) * 1000L + valueOf(MILLISECOND, 0);
        final long local = (day - EPOCH_DAY) * DAY_MS + millisOfDay;
        if (setSinceComputed(ZONE_OFFSET) || setSinceComputed(DST_OFFSET)) {
            final TimeZone zone = getTimeZone();
            final long offset = (setSinceComputed(ZONE_OFFSET) ? internalGet(ZONE_OFFSET) : zone.getRawOffset())
                    + (setSinceComputed(DST_OFFSET) ? internalGet(DST_OFFSET) : 0);
            time = local - offset;
        } else {
            time = localToTime(local);
        }
    }

    @Override
    protected void computeFields() {
        final TimeZone zone = getTimeZone();
        final int rawOffset = zone.getRawOffset();
        final int offset = zone.getOffset(time);
        final long local = time + offset;
        final long day = Math.floorDiv(local, DAY_MS) + EPOCH_DAY;
        final int millisOfDay = (int) Math.floorMod(local, DAY_MS);
        final int year = Math.toIntExact(Math.floorDiv(day, DAYS_PER_YEAR));
        final int dayOfYear = Math.floorMod(day, DAYS_PER_YEAR) + 1;
        final int month = monthOf(dayOfYear);
        final int dayOfMonth = dayOfYear - MONTH_START[month];
        final int dayOfWeek = dayOfWeek(day);
        final int hourOfDay = millisOfDay / (int) HOUR_MS;

        store(ERA, AD);
        store(YEAR, year);
        store(MONTH, month);
        store(DAY_OF_MONTH, dayOfMonth);
        store(DAY_OF_YEAR, dayOfYear);
        store(DAY_OF_WEEK, dayOfWeek);
        store(DAY_OF_WEEK_IN_MONTH, (dayOfMonth - 1) / 7 + 1);
        store(WEEK_OF_MONTH, weekNumber(dayOfMonth, dayOfWeek));
        store(WEEK_OF_YEAR, weekOfYear(day));
        store(AM_PM, hourOfDay / 12);
        store(HOUR, hourOfDay % 12);
        store(HOUR_OF_DAY, hourOfDay);
        store(MINUTE, millisOfDay / (int) MINUTE_MS % 60);
        store(SECOND, millisOfDay / 1000 % 60);
        store(MILLISECOND, millisOfDay % 1000);
        store(ZONE_OFFSET, rawOffset);
        store(DST_OFFSET, offset - rawOffset);
        computedAt = nextOrder;
    }

    /**
     * Adds with the rules of this calendar: years and months keep the day of the month (cut to the
     * length of the new month) and the local time, days and weeks keep the local time, and the
     * time fields add their length in milliseconds.
     */
    @Override
    public void add(int field, int amount) {
        if (amount == 0) {
            return;
        }
        complete();
        switch (field) {
            case YEAR:
                addMonths(12L * amount);
                break;
            case MONTH:
                addMonths(amount);
                break;
            case WEEK_OF_YEAR:
            case WEEK_OF_MONTH:
            case DAY_OF_WEEK_IN_MONTH:
                setLocal(currentDay() + 7L * amount, currentMillisOfDay());
                break;
            case DAY_OF_MONTH:
            case DAY_OF_YEAR:
            case DAY_OF_WEEK:
                setLocal(currentDay() + amount, currentMillisOfDay());
                break;
            case AM_PM:
                setTimeInMillis(time + amount * 12 * HOUR_MS);
                break;
            case HOUR:
            case HOUR_OF_DAY:
                setTimeInMillis(time + amount * HOUR_MS);
                break;
            case MINUTE:
                setTimeInMillis(time + amount * MINUTE_MS);
                break;
            case SECOND:
                setTimeInMillis(time + amount * 1000L);
                break;
            case MILLISECOND:
                setTimeInMillis(time + amount);
                break;
            default:
                throw new IllegalArgumentException("cannot add to field " + field);
        }
    }

    /**
     * Rolls a field within its range without changing the larger fields; weeks roll within the
     * year or month by seven days.
     */
    @Override
    public void roll(int field, int amount) {
        if (amount == 0) {
            return;
        }
        complete();
        final long day = currentDay();
        final long millisOfDay = currentMillisOfDay();
        final int dayOfMonth = internalGet(DAY_OF_MONTH);
        final int dayOfYear = internalGet(DAY_OF_YEAR);
        final int monthLength = MONTH_LENGTH[internalGet(MONTH)];
        switch (field) {
            case YEAR:
                add(YEAR, amount);
                break;
            case MONTH: {
                final int month = Math.floorMod(internalGet(MONTH) + amount, 12);
                setLocal(dayNumber(internalGet(YEAR), month, Math.min(dayOfMonth, MONTH_LENGTH[month])), millisOfDay);
                break;
            }
            case DAY_OF_MONTH:
                setLocal(day - dayOfMonth + 1 + Math.floorMod(dayOfMonth - 1 + amount, monthLength), millisOfDay);
                break;
            case WEEK_OF_MONTH:
            case DAY_OF_WEEK_IN_MONTH:
                setLocal(day + weekRollOffset(dayOfMonth, monthLength, amount), millisOfDay);
                break;
            case DAY_OF_YEAR:
                setLocal(day - dayOfYear + 1 + Math.floorMod(dayOfYear - 1 + amount, DAYS_PER_YEAR), millisOfDay);
                break;
            case WEEK_OF_YEAR:
                setLocal(day + weekRollOffset(dayOfYear, DAYS_PER_YEAR, amount), millisOfDay);
                break;
            case DAY_OF_WEEK: {
                final int position = Math.floorMod(internalGet(DAY_OF_WEEK) - getFirstDayOfWeek(), 7);
                setLocal(day - position + Math.floorMod(position + amount, 7), millisOfDay);
                break;
            }
            case AM_PM:
                setLocal(day, Math.floorMod(millisOfDay + amount * 12 * HOUR_MS, DAY_MS));
                break;
            case HOUR: {
                final long hour = internalGet(HOUR);
                setLocal(day, millisOfDay + (Math.floorMod(hour + amount, 12) - hour) * HOUR_MS);
                break;
            }
            case HOUR_OF_DAY:
                setLocal(day, Math.floorMod(millisOfDay + amount * HOUR_MS, DAY_MS));
                break;
            case MINUTE: {
                final long minute = internalGet(MINUTE);
                setLocal(day, millisOfDay + (Math.floorMod(minute + amount, 60) - minute) * MINUTE_MS);
                break;
            }
            case SECOND: {
                final long second = internalGet(SECOND);
                setLocal(day, millisOfDay + (Math.floorMod(second + amount, 60) - second) * 1000L);
                break;
            }
            case MILLISECOND: {
                final long milli = internalGet(MILLISECOND);
                setLocal(day, millisOfDay + Math.floorMod(milli + amount, 1000) - milli);
                break;
            }
            case ERA:
                break;
            default:
                throw new IllegalArgumentException("cannot roll field " + field);
        }
    }

    @Override
    public boolean isLeapYear(int year) {
        return false;
    }

    @Override
    public int getMinimum(int field) {
        return MIN_VALUES[field];
    }

    @Override
    public int getMaximum(int field) {
        return MAX_VALUES[field];
    }

    @Override
    public int getGreatestMinimum(int field) {
        return MIN_VALUES[field];
    }

    @Override
    public int getLeastMaximum(int field) {
        return LEAST_MAX_VALUES[field];
    }

    @Override
    public int getActualMinimum(int field) {
        return MIN_VALUES[field];
    }

    @Override
    public int getActualMaximum(int field) {
        switch (field) {
            case DAY_OF_MONTH:
                return MONTH_LENGTH[get(MONTH)];
            case DAY_OF_WEEK_IN_MONTH:
                return (MONTH_LENGTH[get(MONTH)] - 1) / 7 + 1;
            case WEEK_OF_MONTH: {
                final int length = MONTH_LENGTH[get(MONTH)];
                return weekNumber(length, dayOfWeek(currentDay() - get(DAY_OF_MONTH) + length));
            }
            case WEEK_OF_YEAR: {
                final long lastDay = currentDay() - get(DAY_OF_YEAR) + DAYS_PER_YEAR;
                final int week = weekOfYear(lastDay);
                // The last days may belong to week 1 of the next year.
                return week == 1 ? weekOfYear(lastDay - 7) : week;
            }
            default:
                return MAX_VALUES[field];
        }
    }

    /**
     * The year of the week of WEEK_OF_YEAR: days of week 1 at the end of December belong to the
     * next year, days of the last week at the start of January to the previous one.
     */
    @Override
    public int getWeekYear() {
        final int year = get(YEAR);
        final int week = get(WEEK_OF_YEAR);
        if (week == 1 && get(MONTH) == DECEMBER) {
            return year + 1;
        }
        if (week >= 52 && get(MONTH) == JANUARY) {
            return year - 1;
        }
        return year;
    }

    @Override
    public void setWeekDate(int weekYear, int weekOfYear, int dayOfWeek) {
        throw new UnsupportedOperationException("week dates are not supported by " + getClass().getSimpleName());
    }

    @Override
    public int getWeeksInWeekYear() {
        throw new UnsupportedOperationException("week dates are not supported by " + getClass().getSimpleName());
    }

    @Override
    public Object clone() {
        WufiCalendar other = (WufiCalendar) super.clone();
        if (setOrder != null) {
            other.setOrder = setOrder.clone();
        }
        return other;
    }

    private long valueOf(int field, long defaultValue) {
        return isSet[field] ? internalGet(field) : defaultValue;
    }

    private int order(int field) {
        return isSet[field] && setOrder != null ? setOrder[field] : 0;
    }

    private boolean setSinceComputed(int field) {
        return order(field) > computedAt;
    }

    private void store(int field, int value) {
        fields[field] = value;
        isSet[field] = true;
    }

    /**
     * @return the day number since 1 January of year 0 of the current (complete) fields
     */
    private long currentDay() {
        return dayNumber(internalGet(YEAR), internalGet(MONTH), internalGet(DAY_OF_MONTH));
    }

    private long currentMillisOfDay() {
        return internalGet(HOUR_OF_DAY) * HOUR_MS + internalGet(MINUTE) * MINUTE_MS
                + internalGet(SECOND) * 1000L + internalGet(MILLISECOND);
    }

    private void addMonths(long amount) {
        final long months = internalGet(YEAR) * 12L + internalGet(MONTH) + amount;
        final int month = Math.floorMod(months, 12);
        final long dayOfMonth = Math.min(internalGet(DAY_OF_MONTH), MONTH_LENGTH[month]);
        setLocal(dayNumber(Math.floorDiv(months, 12), month, dayOfMonth), currentMillisOfDay());
    }

    private void setLocal(long day, long millisOfDay) {
        setTimeInMillis(localToTime((day - EPOCH_DAY) * DAY_MS + millisOfDay));
    }

    private long localToTime(long local) {
        final TimeZone zone = getTimeZone();
        return local - zone.getOffset(local - zone.getRawOffset());
    }

    private static long dayNumber(long year, int month, long dayOfMonth) {
        return year * DAYS_PER_YEAR + MONTH_START[month] + dayOfMonth - 1;
    }

    private static int monthOf(int dayOfYear) {
        int month = 11;
        while (MONTH_START[month] >= dayOfYear) {
            month--;
        }
        return month;
    }

    /**
     * The days to move when rolling by weeks within a period, wrapping among the days of the
     * period that fall on the same day of the week.
     */
    private static long weekRollOffset(int dayOfPeriod, int periodLength, int amount) {
        final int index = (dayOfPeriod - 1) / 7;
        final int count = (periodLength - 1 - (dayOfPeriod - 1) % 7) / 7 + 1;
        return 7L * (Math.floorMod(index + (long) amount, (long) count) - index);
    }

    private static int dayOfWeek(long day) {
        return Math.floorMod(day - EPOCH_DAY + EPOCH_DAY_OF_WEEK - SUNDAY, 7) + SUNDAY;
    }

    /**
     * The week of a day within a period that starts with day 1, by the first day of the week and
     * the minimal days in the first week; 0 for days before the first week.
     */
    private int weekNumber(int dayOfPeriod, int dayOfWeek) {
        final int periodStart = Math.floorMod(dayOfWeek - getFirstDayOfWeek() - dayOfPeriod + 1, 7);
        int week = (dayOfPeriod + periodStart - 1) / 7;
        if (7 - periodStart >= getMinimalDaysInFirstWeek()) {
            week++;
        }
        return week;
    }

    private int weekOfYear(long day) {
        final int dayOfYear = Math.floorMod(day, DAYS_PER_YEAR) + 1;
        final int dayOfWeek = dayOfWeek(day);
        final int week = weekNumber(dayOfYear, dayOfWeek);
        if (week == 0) {
            // the last week of the previous year
            return weekNumber(dayOfYear + DAYS_PER_YEAR, dayOfWeek);
        }
        final int dayOfWeekPosition = Math.floorMod(dayOfWeek - getFirstDayOfWeek(), 7);
        final int lastDayPosition = Math.floorMod(dayOfWeekPosition + DAYS_PER_YEAR - dayOfYear, 7);
        if (6 - lastDayPosition >= getMinimalDaysInFirstWeek() && dayOfYear + 7 - dayOfWeekPosition > DAYS_PER_YEAR) {
            // this week holds enough days of the next year to be its first week
            return 1;
        }
        return week;
    }
}
