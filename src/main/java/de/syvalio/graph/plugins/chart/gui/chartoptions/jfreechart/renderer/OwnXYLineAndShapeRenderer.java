/*
 * Draws XY series as shapes without lines and colours each item along a three-stop gradient. Over
 * the first half of the items the colour runs from the series' own paint to a middle colour, and
 * over the second half from the middle colour to a last colour. getItemPaint uses this gradient
 * only for series whose shapes are flagged visible. getLegendItem shows the same three colours as
 * a vertical gradient square. getItemColor keeps the start colour and its per-channel distance to
 * the middle colour in fields that persist between calls.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.renderer;

import de.syvalio.graph.plugins.chart.core.chart.uc.StrokeUtils;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.util.DelegateLinearGradientPaint;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.util.LinearGradientPaintTransformer;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItem;

public class OwnXYLineAndShapeRenderer extends ShapesFirstXYLineAndShapeRenderer {
    private static final long serialVersionUID = -3467306852772924014L;
    /**
     * RGB channels of the middle and last colours, kept as ints for the per-item interpolation.
     */
    final int[] _midColor;
    final int[] _lastColor;
    private final Color midColor;
    private final Color lastColor;


    public OwnXYLineAndShapeRenderer(Color midColor, Color lastColor){
        super(false, true);
        setDrawOutlines(false);
        this.midColor = midColor;
        this.lastColor = lastColor;
        _midColor = new int[] { midColor.getRed(), midColor.getGreen(), midColor.getBlue() };
        _lastColor = new int[] { lastColor.getRed(), lastColor.getGreen(), lastColor.getBlue() };
    }

    @Override
    public LegendItem getLegendItem(int datasetIndex, int series) {
        LegendItem item = super.getLegendItem(datasetIndex, series);
        if (item == null) {
            return null;
        }
        // The legend shape is a size by size square, and the gradient runs down its height with
        // stops at 0, 0.5 and 1 for the start, middle and last colour.
        final int size = 20;
        // Paint may be null (no shape/point visible in legend)
        Paint start = item.getFillPaint();
        item.setOutlinePaint(start);
        item.setOutlineStroke(StrokeUtils.derive(item.getOutlineStroke(), 2.0f));
        item.setShape(new Rectangle2D.Double(0, 0, size, size));
        item.setFillPaint(new DelegateLinearGradientPaint(0, 0, 0, size, // xmin, ymin, xmax, ymax
                new float[] { 0, 0.5f, 1 },
                new Color[] { (Color)start, midColor, lastColor }));
        item.setFillPaintTransformer(new LinearGradientPaintTransformer());
        return item;
    }

    @Override
    public Paint getItemPaint(int row, int col) {
        Boolean bool = getSeriesShapesVisible(row);
        // getSeriesShapesVisible may return null when no per-series flag is set, and null counts
        // as not visible here.
        if(bool!=null && bool){
            // If we have shapes, getPaint should return the defined paints itself (having LinearGradient problems)
            // no renderer should derive the paints (and getDrawPaint() is used if Translucent value exists)
            Paint paint = getItemColor(row, col);
            if(paint==null){
                paint = super.getItemPaint(row, col);
            }
            return paint;
        }
        return super.getItemPaint(row, col);
    }

    // start color of the gradient, taken from the paint of the row asked for
    int[] current;
    private Paint getItemColor(int row, int col) {
        Paint paint = super.getItemPaint(row, col);
        // Only a Color paint resets the start colour and the differences, so any other paint
        // leaves the values from the previous call in place.
        if(paint instanceof Color){
            Color c = (Color)paint;
            current = new int[] { c.getRed(), c.getGreen(), c.getBlue() };
            redD   = _midColor[0]-current[0];
            greenD = _midColor[1]-current[1];
            blueD  = _midColor[2]-current[2];
        }
        // The item count comes from this renderer's own dataset in the plot, so the gradient spans
        // every item of series row.
        final int itemCount = getPlot().getDataset(getPlot().getIndexOf(this)).getItemCount(row);

        Color c;
        // First half: delta grows from 0 towards 1. For example, with 10 items, col 2 gives delta
        // 0.4, and a start red of 0 with a middle red of 200 gives red 80.
        if( col*2 < itemCount ){
            float delta = 2.0f*col/itemCount;
            int red     = (int)(current[0]+delta* redD );
            int green   = (int)(current[1]+delta* greenD );
            int blue    = (int)(current[2]+delta* blueD );
            c = minMaxColor(red, green, blue);
        }else{
            // second half: interpolate from the middle color to the last color
            float delta = 2.0f*(col/(float)itemCount-0.5f);
            // For example, with 10 items, col 5 gives delta 0 (the middle colour) and col 9 gives
            // delta 0.8, so the last item stops short of the last colour.
            int red     = (int)(_midColor[0]-delta*(_midColor[0]-_lastColor[0]));
            int green   = (int)(_midColor[1]-delta*(_midColor[1]-_lastColor[1]));
            int blue    = (int)(_midColor[2]-delta*(_midColor[2]-_lastColor[2]));
            c = minMaxColor(red, green, blue);
        }
        return c;
    }

    float redD;
    float greenD;
    float blueD;

    /* use int and restrict to 0-255
     */
    private Color minMaxColor(int red, int green, int blue) {
        // Clamping keeps the Color constructor from throwing IllegalArgumentException on a channel
        // outside the range.
        return new Color(
                minMaxUnsignedByte(red),
                minMaxUnsignedByte(green),
                minMaxUnsignedByte(blue)
        );
    }
    private int minMaxUnsignedByte(int value){
        return minMax(0, 255, value);
    }
    private int minMaxByte(int value){
        return minMax(-128, 127, value);
    }
    /**
     * Clamps value into min..max inclusive, so in the unsigned byte range 300 becomes 255 and -5
     * becomes 0.
     */
    private int minMax(int min, int max, int value){
        return Math.max(min, Math.min(max, value));
    }

}
