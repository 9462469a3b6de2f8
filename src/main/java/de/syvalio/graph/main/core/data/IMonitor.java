/*
 * Monitor point in a named material; relative cell and position are read-only, absolute ones also
 * settable.
 */
package de.syvalio.graph.main.core.data;

public interface IMonitor {
    String getMaterialName();

    int getRelativeGridCellNumber();

    double getRelativeGridPosition();

    double getAbsoluteGridPosition();

    void setAbsoluteGridPosition(double absoluteGridPosition);

    void setAbsoluteGridCellNumber(int absoluteGridCellNumber);

    int getAbsoluteGridCellNumber();
}
