/*
 * Records a monitoring point by material name and by its cell number and position relative to that
 * material. It also holds an absolute cell number and position, which are set later through
 * setters and read as 0 until then. Equality and hashing use only the three relative values, while
 * ordering uses only the absolute cell number.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.graph.main.core.data.IMonitor;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Monitor implements IMonitor, Comparable<IMonitor> {
    private final String materialName;
    private final int relativeGridCellNumber;
    private final double relativeGridPosition;
    /**
     * Not final because these are filled in after construction; until then both read as 0.
     */
    private double absoluteGridPosition;
    private int absoluteGridCellNumber;

    public Monitor(final String materialName, final int relativeGridCellNumber, final double relativeGridPosition) {
        this.materialName = materialName;
        this.relativeGridCellNumber = relativeGridCellNumber;
        this.relativeGridPosition = relativeGridPosition;
    }

    @Override
    public double getAbsoluteGridPosition() {
        return absoluteGridPosition;
    }

    @Override
    public String getMaterialName() {
        return materialName;
    }

    @Override
    public int getRelativeGridCellNumber() {
        return relativeGridCellNumber;
    }

    @Override
    public double getRelativeGridPosition() {
        return relativeGridPosition;
    }

    @Override
    public void setAbsoluteGridPosition(final double absoluteGridPosition) {
        this.absoluteGridPosition = absoluteGridPosition;
    }

    @Override
    public void setAbsoluteGridCellNumber(final int absoluteGridCellNumber) {
        this.absoluteGridCellNumber = absoluteGridCellNumber;
    }

    @Override
    public int getAbsoluteGridCellNumber() {
        return absoluteGridCellNumber;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Monitor)) return false;

        final Monitor monitor = (Monitor) o;

        if (relativeGridCellNumber != monitor.relativeGridCellNumber) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, in line
        // with the doubleToLongBits hash below.
        if (Double.compare(monitor.relativeGridPosition, relativeGridPosition) != 0)
            return false;
        return Objects.equals(materialName, monitor.materialName);

    }

    @Override
    public int hashCode() {
        int result = materialName != null ? materialName.hashCode() : 0;
        result = 31 * result + relativeGridCellNumber;
        long temp;
        temp = Double.doubleToLongBits(relativeGridPosition);
        // Folds the 64-bit pattern of the position into an int by XORing its upper and lower
        // halves.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public int compareTo(@NotNull IMonitor o) {
        // Two monitors in the same absolute cell compare as 0 even when equals is false, so a
        // sorted set or map keeps only one of them.
        int result = Integer.compare(absoluteGridCellNumber, o.getAbsoluteGridCellNumber());
        return result;
    }
}
