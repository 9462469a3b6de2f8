package de.syvalio.util.spinner;

import de.syvalio.util.WufiCalendar;

import java.util.Calendar;
import java.util.Date;

import javax.swing.SpinnerDateModel;

/**
 * A date model that steps with a {@link WufiCalendar}, so a step over the end of February never
 * meets a leap day.
 */
public class WufiSpinnerDateModel extends SpinnerDateModel {

    private static final long serialVersionUID = -4263907141527384618L;

    /**
     * @param start the earliest date, or null for none
     * @param end   the latest date, or null for none
     */
    public WufiSpinnerDateModel(Date value, Date start, Date end, int calendarField) {
        super(value, start, end, calendarField);
    }

    @Override
    public Object getNextValue() {
        return step(1);
    }

    @Override
    public Object getPreviousValue() {
        return step(-1);
    }

    /**
     * @return the date one calendar field away, or null if it lies outside start and end
     */
    private Date step(int amount) {
        final Calendar cal = new WufiCalendar();
        cal.setTime(getDate());
        cal.add(getCalendarField(), amount);
        final Date next = cal.getTime();
        final Comparable<Date> start = getStart();
        final Comparable<Date> end = getEnd();
        if ((start != null && start.compareTo(next) > 0) || (end != null && end.compareTo(next) < 0)) {
            return null;
        }
        return next;
    }
}
