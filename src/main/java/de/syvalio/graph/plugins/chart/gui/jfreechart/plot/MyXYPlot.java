package de.syvalio.graph.plugins.chart.gui.jfreechart.plot;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.data.xy.XYDataset;

/**
 * An XYPlot whose legend also lists the named range markers (the foreground markers that supply
 * legend items), after the series of each renderer index.
 */
public class MyXYPlot extends XYPlot {

    private static final long serialVersionUID = 1L;

    public MyXYPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer) {
        super(dataset, domainAxis, rangeAxis, renderer);
    }

    @Override
    public LegendItemCollection getLegendItems() {
        LegendItemCollection result = super.getLegendItems();
        // Markers are registered per renderer index, which matches the dataset index here.
        Set<Integer> indices = new TreeSet<>(getRenderers().keySet());
        indices.addAll(getDatasets().keySet());
        for (Integer index : indices) {
            Collection<Marker> markers = getRangeMarkers(index, Layer.FOREGROUND);
            if (markers == null) {
                continue;
            }
            for (Marker marker : markers) {
                if (marker instanceof LegendItemSource) {
                    Iterator<?> iterator = ((LegendItemSource) marker).getLegendItems().iterator();
                    while (iterator.hasNext()) {
                        result.add((LegendItem) iterator.next());
                    }
                }
            }
        }
        return result;
    }
}
