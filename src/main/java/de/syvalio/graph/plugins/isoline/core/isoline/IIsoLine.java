/*
 * One contour level: its z value and level index, a colour, and the segments or point lists added
 * to it. It is comparable with other lines.
 */
package de.syvalio.graph.plugins.isoline.core.isoline;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Set;

public interface IIsoLine extends Comparable<IIsoLine> {

  void addValue(float x1, float y1, float x2, float y2);

  void addValue(Point2D start, Point2D end);

  void addValues(List<Point2D> points);

  Set<Line2D> getLines();

  Set<List<Point2D>> getSingleLines();

  float getZValue();

  int getLevel();

  Color getColor();

  void setColor(Color color);
}
