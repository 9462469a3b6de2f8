/*
 * A two-colour GradientPaint that paints as a multi-colour LinearGradientPaint. The superclass
 * keeps the end points and the first and last colours. All painting goes to a LinearGradientPaint
 * built from copies of the arrays.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.LinearGradientPaint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * A GradientPaint (so JFreeChart's legend applies its gradient transformer to it) that paints as a
 * LinearGradientPaint with several colours.
 */
public class DelegateLinearGradientPaint extends GradientPaint {

    private final float[] fractions;
    private final Color[] colors;
    private final LinearGradientPaint delegate;

    public DelegateLinearGradientPaint(float x1, float y1, float x2, float y2, float[] fractions, Color[] colors) {
        this(new Point2D.Float(x1, y1), new Point2D.Float(x2, y2), fractions, colors);
    }

    public DelegateLinearGradientPaint(Point2D p1, Point2D p2, float[] fractions, Color[] colors) {
        // Only the first and last colours reach the superclass; an empty colors array throws
        // ArrayIndexOutOfBoundsException here.
        super(p1, colors[0], p2, colors[colors.length - 1]);
        // Copies keep later changes to the caller's arrays out of the delegate; the getters hand
        // out copies as well.
        this.fractions = fractions.clone();
        this.colors = colors.clone();
        // LinearGradientPaint rejects fewer than two colours, fraction and colour arrays of
        // different lengths, and fractions that are not rising within 0 to 1.
        this.delegate = new LinearGradientPaint(p1, p2, this.fractions, this.colors);
    }

    public float[] getFractions() {
        return fractions.clone();
    }

    public Color[] getColors() {
        return colors.clone();
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
            AffineTransform xform, RenderingHints hints) {
        // The superclass's two-colour context is never made, so all the colours show.
        return delegate.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    @Override
    public int getTransparency() {
        return delegate.getTransparency();
    }
}
