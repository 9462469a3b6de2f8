package de.syvalio.graph.plugins.chart.gui.jfreechart.axes;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Objects;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.TickUnits;
import org.jfree.data.Range;

/**
 * Number axis with a configurable number of ticks.
 */
public class MyNumberAxis extends NumberAxis implements CustomAxis {

    private static final long serialVersionUID = -9209369265896535980L;

    /**
     * The number of ticks to show on the axis.
     */
    private int tickCount;

    private boolean zoomed;
    private NumberTickUnit tickUnit;
    /**
     * Starts false, unlike the date axis, so a non-positive resize restores the stored unit unless
     * setAutoScaling(true) is called.
     */
    private boolean scaling;

    /**
     * Creates a number axis.
     *
     * @param tickCount the number of ticks.
     */
    public MyNumberAxis(int tickCount) {
        super();
        this.tickCount = tickCount;
    }

    /**
     * Creates a number axis.
     *
     * @param label the axis label.
     * @param tickCount the number of ticks.
     */
    public MyNumberAxis(String label, int tickCount) {
        super(label);
        this.tickCount = tickCount;
    }

    /**
     * Creates a new number tick unit that suits a range of the specified
     * length.
     *
     * @param rangeLength the range length.
     * @param size the tick size, may be null.
     *
     * @return A tick unit.
     */
    public static NumberTickUnit createNumberTickUnit(double rangeLength, BigDecimal size) {
        NumberFormat nf = new DecimalFormat();
        boolean sizeIsNull = size == null;

        // Scale thresholds match those in createNumberTickUnit's format, so labels show the digits
        // the size keeps. Example: length 1 over 3 ticks gives 0.3333333333333333, truncated to
        // 0.33. Below 0.005 the size is left unchanged.
        if (!sizeIsNull) {
            // reduce the size to a few decimal places
            if (rangeLength >= 5) {
                size = size.setScale(1, BigDecimal.ROUND_DOWN);
            } else if (rangeLength >= 0.5) {
                size = size.setScale(2, BigDecimal.ROUND_DOWN);
            } else if (rangeLength >= 0.05) {
                size = size.setScale(3, BigDecimal.ROUND_DOWN);
            } else if (rangeLength >= 0.005) {
                size = size.setScale(4, BigDecimal.ROUND_DOWN);
            }
        }

        if (sizeIsNull) {
            // Without a size, one unit spans the whole range with a default format.
            return new NumberTickUnit(rangeLength, nf);
        } else {
            return new NumberTickUnit(size.doubleValue(), createNumberFormat(rangeLength));
        }
    }

    /**
     * Creates a number format depending on the lenght of the complete range.
     *
     * @param rangeLength the range length.
     *
     * @return The number format.
     */
    private static NumberFormat createNumberFormat(double rangeLength) {
        // create a number format with limited digits depending on the distance of
        // the ticks
        NumberFormat nf = new DecimalFormat();

        // At length 5 or more, labels always show exactly one fraction digit.
        if (rangeLength >= 5) {
            nf.setMinimumFractionDigits(1);
            nf.setMaximumFractionDigits(1);
        } else if (rangeLength >= 0.5) {
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(2);
        } else if (rangeLength >= 0.05) {
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(3);
        } else if (rangeLength >= 0.005) {
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(4);
        } else {
            // Very short ranges switch to scientific notation, e.g. 0.0012 prints as 1.20E-3.
            nf = new DecimalFormat("0.###E0");
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(6);
        }

        return nf;
    }

    /**
     * Creates a standard collection of units for use on a number axis.
     * <p>
     * The units are designed for use in a typical chart, showing values over
     * several ranges (for example, 0.001 thru 0.005, 0.1 thru 0.5, and 1 thru
     * 5).
     *
     * @return A tick unit collection.
     */
    public static TickUnitSource createExponentialTickUnits() {
        // Three series, 1, 2.5 and 5 times powers of ten, from 1e-7 to 5e11. TickUnits sorts on
        // add, so the order of the add calls does not matter. Formats go from scientific below
        // 0.001, to plain decimals up to 0.1, to grouped integers from 1.
        TickUnits units = new TickUnits();
        DecimalFormat df0 = new DecimalFormat("0.0######E0");
        DecimalFormat df1 = new DecimalFormat("0.0#####E0");
        DecimalFormat df2 = new DecimalFormat("0.0####E0");
        DecimalFormat df3 = new DecimalFormat("0.0###E0");

        DecimalFormat df4 = new DecimalFormat("0.0##E0");
        DecimalFormat df5 = new DecimalFormat("0.000");
        DecimalFormat df6 = new DecimalFormat("0.00");
        DecimalFormat df7 = new DecimalFormat("0.0");

        DecimalFormat df8 = new DecimalFormat("#,##0");
        DecimalFormat df9 = new DecimalFormat("#,###,##0");
        DecimalFormat df10 = new DecimalFormat("#,###,###,##0");

        units.add(new NumberTickUnit(0.0000001, df1));
        units.add(new NumberTickUnit(0.000001, df2));
        units.add(new NumberTickUnit(0.00001, df3));
        units.add(new NumberTickUnit(0.0001, df4));
        units.add(new NumberTickUnit(0.001, df5));
        units.add(new NumberTickUnit(0.01, df6));
        units.add(new NumberTickUnit(0.1, df7));
        units.add(new NumberTickUnit(1, df8));
        units.add(new NumberTickUnit(10, df8));
        units.add(new NumberTickUnit(100, df8));
        units.add(new NumberTickUnit(1000, df8));
        units.add(new NumberTickUnit(10000, df8));
        units.add(new NumberTickUnit(100000, df8));

        units.add(new NumberTickUnit(1000000, df9));
        units.add(new NumberTickUnit(10000000, df9));
        units.add(new NumberTickUnit(100000000, df9));
        units.add(new NumberTickUnit(1000000000, df10));
        units.add(new NumberTickUnit(10000000000L, df10));
        units.add(new NumberTickUnit(100000000000L, df10));

        units.add(new NumberTickUnit(0.00000025, df0));
        units.add(new NumberTickUnit(0.0000025, df1));
        units.add(new NumberTickUnit(0.000025, df2));
        units.add(new NumberTickUnit(0.00025, df3));
        units.add(new NumberTickUnit(0.0025, df4));
        units.add(new NumberTickUnit(0.025, df5));
        units.add(new NumberTickUnit(0.25, df6));
        units.add(new NumberTickUnit(2.5, df7));
        units.add(new NumberTickUnit(25, df8));
        units.add(new NumberTickUnit(250, df8));
        units.add(new NumberTickUnit(2500, df8));
        units.add(new NumberTickUnit(25000, df8));
        units.add(new NumberTickUnit(250000, df8));

        units.add(new NumberTickUnit(2500000, df9));
        units.add(new NumberTickUnit(25000000, df9));
        units.add(new NumberTickUnit(250000000, df9));
        units.add(new NumberTickUnit(2500000000L, df10));
        units.add(new NumberTickUnit(25000000000L, df10));
        units.add(new NumberTickUnit(250000000000L, df10));

        units.add(new NumberTickUnit(0.0000005, df1));
        units.add(new NumberTickUnit(0.000005, df2));
        units.add(new NumberTickUnit(0.00005, df3));
        units.add(new NumberTickUnit(0.0005, df4));
        units.add(new NumberTickUnit(0.005, df5));
        units.add(new NumberTickUnit(0.05, df6));
        units.add(new NumberTickUnit(0.5, df7));
        units.add(new NumberTickUnit(5, df8));
        units.add(new NumberTickUnit(50, df8));
        units.add(new NumberTickUnit(500, df8));
        units.add(new NumberTickUnit(5000, df8));
        units.add(new NumberTickUnit(50000, df8));
        units.add(new NumberTickUnit(500000, df8));

        units.add(new NumberTickUnit(5000000, df9));
        units.add(new NumberTickUnit(50000000, df9));
        units.add(new NumberTickUnit(500000000, df9));
        units.add(new NumberTickUnit(5000000000L, df10));
        units.add(new NumberTickUnit(50000000000L, df10));
        units.add(new NumberTickUnit(500000000000L, df10));

        return units;
    }

    /**
     * Determines if we are on default ticks.
     *
     * @return Whether we are on default ticks.
     */
    public boolean isDefaultTick() {
        // Exact double comparison; a 10-long default range with 4 ticks matches only a unit of
        // exactly 2.5.
        return getDefaultAutoRange().getLength() / this.tickCount == getTickUnit().getSize();
    }

    /**
     * Sets the number of ticks.
     *
     * @param tickcount the number of ticks.
     */
    public void setTickCount(int tickcount) {
        this.tickCount = tickcount;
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
        // try to catch NullPointerExceptions
        try {
            // If swallowed, the ticks are not recomputed for this adjustment.
            super.autoAdjustRange();
            doTicks(true);
        } catch (NullPointerException e) {
            // when happen we don't care
        }

    }

    /**
     * Sets the range of the axis.
     *
     * @param r the new range.
     * @param turnOffAutoRange a flag that indicates whether or not autoRange is turned off.
     * @param notify a flag that indicates whether or not to notify listeners.
     */
    @Override
    public void setRange(Range r, boolean turnOffAutoRange, boolean notify) {
        if (!turnOffAutoRange) {
            // Only while auto range stays on, the bounds widen outward to multiples of 0.5.
            // Example: [0.3, 4.1] becomes [0.0, 4.5], and -0.3 becomes -0.5.
            r = new Range(Math.floor(r.getLowerBound() * 2) / 2, Math.ceil(r.getUpperBound() * 2) / 2);
        }
        super.setRange(r, turnOffAutoRange, notify);
        doTicks(false);
    }

    @Override
    public void setTickUnit(NumberTickUnit tu) {
        this.tickUnit = tu;
        // Only a fixed, unzoomed axis takes the unit as given; otherwise it is recomputed from
        // tickCount.
        if (!isAutoRange() && !this.zoomed) {
            super.setTickUnit(tu);
        } else {
            doTicks(false);
        }
    }

    /**
     * Calculates the lowest visible tick.
     *
     * @return The lowest visible tick value.
     */
    @Override
    protected double calculateLowestVisibleTickValue() {
        // Ticks start exactly at the range bound, not at a multiple of the unit.
        return getRange().getLowerBound();
    }

    /**
     * Calculates the highest visible tick.
     *
     * @return The highest visible tick value.
     */
    @Override
    protected double calculateHighestVisibleTickValue() {
        return getRange().getUpperBound();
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
        } else if (!this.scaling && !isAutoRange()
                && this.tickUnit != null && !Objects.equals(getDefaultAutoRange(), new Range(0, 1))) {
            // Both calls go to super, skipping this class's 0.5 rounding and its tickCount-based
            // unit, so the stored default range and unit are applied unchanged.
            super.setRange(getDefaultAutoRange(), false, true);
            super.setTickUnit(this.tickUnit, false, false);
        } else {
            // autoAdjustRange then recomputes the range and, through doTicks, the unit.
            setAutoRange(true, true);
        }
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
     * @param pIgnoreScaling whether auto range is turned off when setting the tick unit.
     */
    private void doTicks(boolean pIgnoreScaling) {
        // tickCount <= 0 disables this; a fixed, unzoomed axis keeps its unit.
        if (this.tickCount > 0 && (isAutoRange() || this.zoomed)) {
            double rangeLength = getRange().getLength();

            // Don't continue if rangeLength is NaN
            if (Double.isNaN(rangeLength)) {
                // BigDecimal.valueOf would throw NumberFormatException on NaN.
                return;
            }

            // round off tickLabelDistance to times easy to understand
            BigDecimal size = BigDecimal.valueOf(rangeLength / this.tickCount);
            // The three-argument setTickUnit is not overridden, so this does not re-enter doTicks.
            setTickUnit(createNumberTickUnit(rangeLength, size), pIgnoreScaling, true);
        }
    }
}
