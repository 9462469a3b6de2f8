package de.syvalio.graph.plugins.chart.gui.jfreechart.axes;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.data.Range;
import org.jfree.data.time.DateRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Date axis with a configurable number of ticks.
 */
public class MyDateAxis extends DateAxis implements CustomAxis {

    private static final long serialVersionUID = -5549369831224932954L;
    private static final Logger logger = LoggerFactory.getLogger(MyDateAxis.class);
    /**
     * The number of ticks to show on the axis.
     */
    private int tickCount;
    /**
     * True only while zoomRange runs, so doTicks and setTickUnit treat a zoom like auto range and
     * recompute ticks.
     */
    private boolean zoomed;
    /**
     * Last unit passed in; resizeRange restores it when auto scaling is off.
     */
    private DateTickUnit tickUnit;
    private boolean scaling = true;

    /**
     * @param tickCount the number of ticks.
     */
    public MyDateAxis(int tickCount) {
        super();
        this.tickCount = tickCount;
    }

    /**
     * @param label the axis label.
     * @param tickCount the number of ticks.
     */
    public MyDateAxis(String label, int tickCount) {
        super(label);
        this.tickCount = tickCount;
    }

    /**
     * @param label the axis label.
     * @param zone the time zone.
     * @param tickCount the number of ticks.
     */
    public MyDateAxis(String label, TimeZone zone, int tickCount) {
        super(label, zone, Locale.getDefault());
        this.tickCount = tickCount;
    }

    /**
     * Sets the number of ticks.
     *
     * @param tickCount the number of ticks.
     */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    /**
     * Updates the range of the axis.
     */
    public void updateRange() {
        autoAdjustRange();
    }

    /**
     * Adjusts the axis range.
     */
    @Override
    protected void autoAdjustRange() {
        try {
            super.autoAdjustRange();
            doTicks(true);
        } catch (IllegalArgumentException e) {
            // don't care
        } catch (NullPointerException e) {
            // Logged and not rethrown; the range keeps whatever super set before the failure.
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void setRange(Range r, boolean turnOffAutoRange, boolean notify) {
        super.setRange(r, turnOffAutoRange, notify);
        doTicks(false);
    }

    @Override
    public void setTickUnit(DateTickUnit tu) {
        this.tickUnit = tu;
        // Only a fixed, unzoomed axis takes the unit as given; otherwise it is recomputed from
        // tickCount.
        if (!isAutoRange() && !this.zoomed) {
            super.setTickUnit(tu);
        } else {
            doTicks(false);
        }
    }

    @Override
    public void zoomRange(double lowerPercent, double upperPercent) {
        this.zoomed = true;
        super.zoomRange(lowerPercent, upperPercent);
        this.zoomed = false;
    }

    @Override
    public void resizeRange(double percent, double anchorValue) {
        // A non-positive percent resets the axis instead of resizing it.
        if (percent > 0) {
            super.resizeRange(percent, anchorValue);
        } else {
            Range r = getDefaultAutoRange();
            // A (0, 1) default range falls back to auto range instead of being restored.
            if (!this.scaling && !isAutoRange() && this.tickUnit != null
                    && !Objects.equals(new Range(0, 1), r)) {
                // Auto range is off here, so the doTicks run by setRange leaves this unit in
                // place.
                super.setTickUnit(this.tickUnit);
                setRange(r);
                setDefaultAutoRange(r);
            } else {
                setAutoRange(true, true);
            }
        }
    }

    @Override
    public Date calculateLowestVisibleTickValue(DateTickUnit tu) {
        // Ticks start at the range's lower bound, not at a unit-aligned date.
        return getMinimumDate();
    }

    /**
     * @return Returns the scaling.
     */
    @Override
    public boolean isAutoScaling() {
        return this.scaling;
    }

    /**
     * @param pScaling The scaling to set.
     */
    @Override
    public void setAutoScaling(boolean pScaling) {
        this.scaling = pScaling;
    }

    /**
     * Figures out suggested number of ticks from range.
     *
     * @param turnOffAutoRange whether auto range is turned off when setting the tick unit.
     */
    private void doTicks(boolean turnOffAutoRange) {
        // tickCount <= 0 disables this; a fixed, unzoomed axis keeps its unit.
        if ((isAutoRange() || this.zoomed) && this.tickCount > 0) {
            // round off tickLabelDistance to times easy to understand
            DateRange dr = (DateRange) getRange();
            long dist = dr.getUpperDate().getTime() - dr.getLowerDate().getTime();
            dist /= 1000;
            dist /= 60;
            // Integer division truncates; 2 days = 2880 minutes over 4 ticks gives 720, an HOUR
            // unit of 12.
            int tld = (int) dist / this.tickCount;
            // Ranges shorter than tickCount minutes still get a 1-minute unit, never 0.
            tld = Math.max(1, tld);
            if (tld % (60 * 24) == 0) {
                // The three-argument setTickUnit is not overridden, so this does not re-enter
                // doTicks.
                setTickUnit(new DateTickUnit(DateTickUnitType.DAY, tld / 60 / 24), turnOffAutoRange, true);
            } else if (tld % 60 == 0) {
                setTickUnit(new DateTickUnit(DateTickUnitType.HOUR, tld / 60), turnOffAutoRange, true);
            } else {
                setTickUnit(new DateTickUnit(DateTickUnitType.MINUTE, tld), turnOffAutoRange, true);
            }
        }
    }
}
