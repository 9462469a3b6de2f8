package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.renderer;

import java.awt.Shape;

import org.jfree.chart.entity.EntityCollection;
import org.jfree.data.xy.XYDataset;

/**
 * Draws series 0 as one path with no shapes. Entities are off by default, so addEntity runs only
 * where entity creation is switched on.
 */
public class MyXYLineAndShapeRenderer extends ShapesFirstXYLineAndShapeRenderer {
    private static final long serialVersionUID = 3079138031295575455L;

    public MyXYLineAndShapeRenderer(){
        super(true, false);
        setSeriesLinesVisible(0, true);
        setSeriesShapesVisible(0, false);
        setDrawSeriesLineAsPath(true);
        setDefaultCreateEntities(false);
    }

    @Override
    protected void addEntity(EntityCollection entities, Shape area, XYDataset dataSet, int series, int item, double entityX, double entityY) {
        // Areas under 2 pixels wide or high are passed on as null, so the superclass builds the
        // hotspot instead of a degenerate shape.
        if(area==null || area.getBounds().width<2 || area.getBounds().height<2){
            // Shape might be null if the given item has Double.isNaN(x) or Double.isNaN(y) or Double.isInfinite(x)
            // or Double.isInfinite(y).
            // if the chart grows too fast the area's width and height might be so small that it eventually becomes null.
            super.addEntity(entities, null, dataSet, series, item, entityX, entityY);
        }else{
            super.addEntity(entities, area, dataSet, series, item, entityX, entityY);
        }
    }


}
