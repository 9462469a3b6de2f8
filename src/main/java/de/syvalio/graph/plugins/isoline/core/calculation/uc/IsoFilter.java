/*
 * Computes iso-lines on a background thread that the constructor starts. It turns the collection's
 * layout lists into cell positions, creates one line per contour value, and scans each line over
 * every grid cell whose four corners are used. Where a level crosses a cell, it interpolates
 * points on the cell's edges and adds them to the line, and each finished line goes back to the
 * collection. stop sets a flag that is checked after each grid row, then waits for the thread;
 * failures are wrapped with a translated message and passed to the exception handler.
 */
package de.syvalio.graph.plugins.isoline.core.calculation.uc;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.isoline.core.calculation.IIsoFilter;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLine;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.et.IsoLine;
import de.syvalio.gui.translation.Translator;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class IsoFilter implements IIsoFilter {

  /**
   * Cell positions derived by initLayout; the worker thread writes them before any line is
   * scanned, and newc reads them.
   */
  private List<Float> layoutx;
  private List<Float> layouty;
  private volatile boolean stop;
  private final Thread thread;
  private final IExceptionHandler handler;

  public IsoFilter(float[] cval, IIsoLineCollection collection, IExceptionHandler handler) {
    this.handler = handler;
    // The thread is started inside the constructor, so computation begins as soon as the filter
    // exists.
    thread = new Thread() {
      @Override
      public void run() {
        generateIsoLines(cval, collection);
      }
    };
    thread.start();
  }

  /**
   * Each output entry is the midpoint between the previous input entry and this one, with the
   * first taken from zero. For example, [2, 5, 9] gives [1, 3.5, 7].
   */
  private void initLayout(List<Float> layout, List<Float> layout2) {
    for (int i = 0; i < layout2.size(); i++) {
      if (i == 0) {
        layout.add(layout2.get(0) / 2.f);
      } else {
        layout.add(layout2.get(i - 1) + (layout2.get(i) - layout2.get(i - 1)) / 2.f);
      }
    }
  }

  private void generateIsoLines(float[] cval, IIsoLineCollection collection) {
    int levels = cval.length;
    try {
      float[][] results = collection.getResultData();
      List<Float> layoutx2 = collection.getLayoutX();
      List<Float> layouty2 = collection.getLayoutY();
      layoutx = new ArrayList<>(layoutx2.size());
      initLayout(layoutx, layoutx2);
      layouty = new ArrayList<>(layouty2.size());
      initLayout(layouty, layouty2);
      List<IIsoLine> lines = new ArrayList<>(levels);
      // One line per level, using the level's value and its index; the collection gives it the
      // level's colour when the line is added.
      for (int k = 0; k < levels; k++) {
        float fi1 = cval[k];
        IIsoLine line = new IsoLine(fi1, k, null);
        lines.add(line);
      }
      // Lines are processed in parallel, and each lambda call has its own points list.
      lines.parallelStream().forEach((IIsoLine line) -> {
        float fi1 = line.getZValue();
        List<Point2D> points = new ArrayList<>(4);
        // Cell (i, j) spans rows i and i+1 and columns j and j+1, so both loops stop one short of
        // the array's end.
        for (int i = 0; i < results.length - 1; i++) {
          for (int j = 0; j < results[i].length - 1; j++) {
            // A cell is skipped unless all four of its corners are marked as used.
            if (!collection.isUsed(i, j)
                || !collection.isUsed(i + 1, j)
                || !collection.isUsed(i, j + 1)
                || !collection.isUsed(i + 1, j + 1)) {
              continue;
            }
            float ij = results[i][j];
            float ij1 = results[i][j + 1];
            float i1j = results[i + 1][j];
            float i1j1 = results[i + 1][j + 1];

            float fimn1 = Math.min(ij, ij1);
            float fimn2 = Math.min(i1j, i1j1);
            float fimn = Math.min(fimn1, fimn2);

            float fimx1 = Math.max(ij, ij1);
            float fimx2 = Math.max(i1j, i1j1);
            float fimx = Math.max(fimx1, fimx2);
            // Only cells whose corner values bracket the level can contain a crossing, so the four
            // edges are checked only for those cells.
            if (fi1 >= fimn && fi1 <= fimx) {
              points.clear();
              // The edges are walked in order around the cell:
              // (i,j)→(i,j+1)→(i+1,j+1)→(i+1,j)→back to (i,j). The points are cleared per cell and
              // handed to the line as one list.
              Point2D result = newc(i, j, i, j + 1, fi1, ij, ij1);
              if (result != null) {
                points.add(result);
              }
              result = newc(i, j + 1, i + 1, j + 1, fi1, ij1, i1j1);
              if (result != null) {
                points.add(result);
              }
              result = newc(i + 1, j + 1, i + 1, j, fi1, i1j1, i1j);
              if (result != null) {
                points.add(result);
              }
              result = newc(i + 1, j, i, j, fi1, i1j, ij);
              if (result != null) {
                points.add(result);
              }
              if (!points.isEmpty()) {
                line.addValues(points);
              }
            }
          }
          // The stop flag is read once per row. After a break, the partly filled line is still
          // added to the collection below.
          if (stop) {
            break;
          }
        }
        collection.addIsoLine(line);
      });

    } catch (Exception e) {
      Exception ex = new Exception(Translator.translate("isoline.error"), e);
      handler.processException(ex);
    }
  }

  /**
   * Returns where the level crosses the edge from the first grid point to the second, or null when
   * it does not. With corner values 10 and 20 and level 15, fac is about 0.5, which gives the
   * midpoint of the two positions. A level equal to a corner value yields that corner from both
   * edges that meet there, so a cell can produce duplicate points.
   */
  private Point2D newc(int x1, int y1, int x2, int y2, float fi1, float valPoint1, float valPoint2) {
    Point2D result = null;
    // An exact match on the first corner returns its position directly, without interpolating.
    if (valPoint1 == fi1) {
      result = new Point2D.Float(layoutx.get(x1), layouty.get(y1));
    } else if (fi1 >= Math.min(valPoint1, valPoint2) && fi1 <= Math.max(valPoint1, valPoint2)) {
      float fac = (fi1 - valPoint1) / (valPoint2 - valPoint1 + 1E-20f);
      float x = layoutx.get(x1) + fac * (layoutx.get(x2) - layoutx.get(x1));
      float y = layouty.get(y1) + fac * (layouty.get(y2) - layouty.get(y1));
      result = new Point2D.Float(x, y);
    }
    return result;
  }

  /**
   * Blocks the caller until the worker thread finishes. An interruption while waiting is passed to
   * the handler.
   */
  @Override
  public void stop() {
    stop = true;
    try {
      thread.join();
    } catch (InterruptedException e) {
      handler.processException(e);
    }
  }
}
