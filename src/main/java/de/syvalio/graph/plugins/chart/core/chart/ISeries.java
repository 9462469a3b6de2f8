/*
 * Series node at tree level 3. It is built from data, a selection set and an option map into an
 * XYDataset, styled by color and stroke, and carries an observable list of value markers plus an
 * optional running calculation.
 */
package de.syvalio.graph.plugins.chart.core.chart;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyValueMarker;

import java.awt.Color;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import javafx.collections.ObservableList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jfree.data.xy.XYDataset;

public interface ISeries extends Expandable {

    void createSeries();

    XYDataset getDataset();

    IWufiData getData();

    void setData(IWufiData data);

    Set<Selection> getPositions();

    Map<String, Object> getOptions();

    int getStrokeID();

    float getStrokeWidth();

    void setStroke(int stroke, float width);

    Color getColor();

    void setColor(Color color);

    void setOption(String key, Object o);

    /**
     * Null when no calculation is attached, so callers must check it before waiting on or
     * cancelling the Future.
     */
    @Nullable
    Future<Void> getCalculation();

    boolean recalculateOrUpdate(IWufiData data, Set<Selection> pos, Map<String, Object> options);

    /**
     * Never null per the annotation, so listeners can be attached without a check.
     */
    @NotNull
    ObservableList<MyValueMarker> getMarkers();

    boolean isLimFunction();

    void setLimFunction(boolean f);

    void clear();

    @Override
    default int getIntLevel() {
        return 3;
    }

}
