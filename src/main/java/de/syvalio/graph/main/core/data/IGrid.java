package de.syvalio.graph.main.core.data;

import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.IMaterial;

import java.awt.Point;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IGrid {
    List<Float> getGridLayoutX();

    List<Float> getGridLayoutY();

    /**
     * Returns the grid element at the position x,y.
     */
    IGridElement getGridElement(int x, int y);

    List<IMaterial> getMaterials();

    double[][] getFactors();

    double getVolume();

    /**
     * The relative layouts are primitive arrays, while the absolute layouts are lists of Float.
     */
    float[] getRelativeGridLayoutX();

    float[] getRelativeGridLayoutY();

    int getSizeX();

    int getSizeY();

    Collection<Selection> getMaterialPosition(IMaterial material);

    Collection<Selection> getMaterialPositions(Point position);

    /**
     * Because a Set is returned, equal monitors appear only once, so IMonitor implementations need
     * consistent equals.
     */
    Set<IMonitor> getMonitorPositions();

    Selection getWTASelection(Point pos, double wta);

    /**
     * equals and hashCode are redeclared as a pair. Implementations must override both, or grids
     * used as map keys or set members behave inconsistently.
     */
    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

    /**
     * Returns the height of the range from startY to endY.
     *
     * @param startY Start index
     * @param endY   End index
     */
    double calculateSelectionHeight(int startY, int endY);

    /**
     * Returns the width of the range from startX to endX.
     *
     * @param startX Start index
     * @param endX   End index
     */
    double calculateSelectionWidth(int startX, int endX);
}
