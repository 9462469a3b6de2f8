/*
 * Converts between strokes and their index in Strokes.STROKES, matching them by dash pattern, and
 * rebuilds a stroke with a new index or width through Strokes.getStroke while keeping the other
 * property.
 */
package de.syvalio.graph.plugins.chart.core.chart.uc;

import de.syvalio.graph.plugins.chart.core.chart.et.Strokes;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.Arrays;
import java.util.List;

public class StrokeUtils
{
    private StrokeUtils()
    {
    }

    /**
     * Returns the first index whose dash array equals the stroke's; Arrays.equals also treats two
     * null arrays as equal. A non-BasicStroke or an unmatched pattern yields 0, and every entry is
     * cast to BasicStroke.
     */
    public static int getStrokeID(Stroke stroke)
    {
        if (stroke instanceof BasicStroke)
        {
            float[] dashArray = ((BasicStroke) stroke).getDashArray();

            List<Stroke> strokes = Strokes.STROKES;

            for (int i = 0; i < strokes.size(); i++)
            {
                if (Arrays.equals(((BasicStroke) strokes.get(i)).getDashArray(), dashArray))
                {
                    return i;
                }
            }
        }
        return 0;
    }

    public static float getStrokeWidth(Stroke stroke)
    {
        if (stroke instanceof BasicStroke)
        {
            return ((BasicStroke) stroke).getLineWidth();
        }
        // Strokes other than BasicStroke count as 1 unit wide.
        return 1.0F;
    }

    /**
     * Keeps the current width and switches to the stroke pattern at the given index.
     */
    public static Stroke derive(Stroke stroke, int id)
    {
        return Strokes.getStroke(id, getStrokeWidth(stroke));
    }

    /**
     * Keeps the current dash pattern and applies the new width.
     */
    public static Stroke derive(Stroke stroke, float width)
    {
        return Strokes.getStroke(getStrokeID(stroke), width);
    }
}
