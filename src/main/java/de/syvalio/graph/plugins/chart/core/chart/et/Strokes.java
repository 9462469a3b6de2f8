/*
 * Supplies the line styles for chart series: solid for id 0, dashed (10 drawn, 6 gap) for id 1 and
 * dash-dot (10, 6, 2, 6) for id 2. STROKES holds these three patterns at width 1, and getStroke
 * builds the same patterns at any width, falling back to solid for other ids.
 */
package de.syvalio.graph.plugins.chart.core.chart.et;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

public class Strokes {

    /**
     * Indexes line up with the ids of getStroke, so STROKES.get(i) has the pattern of getStroke(i,
     * 1.0f) for i from 0 to 2.
     */
    public static final List<Stroke> STROKES;

    static {
        STROKES = new ArrayList<>(4);
        STROKES.add(new BasicStroke(1.0f));
        // The dash array alternates drawn and gap lengths; the miter limit of 1.0 is the smallest
        // value BasicStroke accepts.
        STROKES.add(new BasicStroke(1.0f,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER,
                1.0f, new float[]{10.0f, 6.0f}, 0.0f));
        STROKES.add(new BasicStroke(1.0f,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER,
                1.0f, new float[]{10.0f, 6.0f, 2.0f, 6.0f}, 0.0f));
    }

    private Strokes() {
        // private constructor since utility class
    }

    /**
     * deliver strokes depending on index and stroke width.
     */
    public static Stroke getStroke(int id, float width) {
        // A new stroke is built on every call instead of reading STROKES, because the width
        // varies; dash lengths stay fixed, so width 3 still uses 10-unit dashes with 6-unit gaps.
        final Stroke stroke;
        switch (id) {
            case 0:
                stroke = new BasicStroke(width);
                break;
            case 1:
                stroke = new BasicStroke(width,
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_MITER,
                        1.0f, new float[]{10.0f, 6.0f}, 0.0f);
                break;
            case 2:
                stroke = new BasicStroke(width,
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_MITER,
                        1.0f, new float[]{10.0f, 6.0f, 2.0f, 6.0f}, 0.0f);
                break;
            default:
                // Ids outside 0 to 2, such as 3 or -1, still get a usable solid line.
                stroke = new BasicStroke(width);
        }
        return stroke;
    }

}
