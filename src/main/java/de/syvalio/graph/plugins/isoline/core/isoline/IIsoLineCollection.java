/*
 * Iso-line result set for one selection. It holds the source data, the options, the result grid
 * with its used-point mask, grid bounds and sizes, layout coordinates, per-level values and
 * colours, view settings, and listeners. IsoFilter reads getResultData, getLayoutX, getLayoutY and
 * isUsed, and calls addIsoLine once for each line it computes. The Expandable level is fixed at 6.
 */
package de.syvalio.graph.plugins.isoline.core.isoline;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IIsoLineCollection extends Expandable {
  
  public IWufiData getData();

  public void setData(IWufiData data);

  /**
   * Liefert die Selection, die zur Erstellung dieser Isolinie verwendet wurde.
   */
  public Set<Selection> getPositions();

  public Map<String, Object> getOptions();

  /**
   * IsoFilter indexes this as [i][j], using the same indices it passes to isUsed and to the layout
   * lists.
   */
  float[][] getResultData();

  public Collection<IIsoLine> getIsoLines();

  public void addIsoLine(IIsoLine isoline);

  public void addIsoLines(List<IIsoLine> lines);

  public boolean isUsed(int x, int y);

  public int getNX();

  public int getNY();

  public int getXMin();

  public int getYMin();

  public int getXMax();

  public int getYMax();

  public float getMinValue();

  public void setMinValue(float minValue);

  public float getDataMinValue();

  public float getMaxValue();

  public float getXLength();

  public float getYLength();

  public float getXPercent();

  public float getYPercent();

  /**
   * Raw layout entries; IsoFilter turns them into midpoints before placing points.
   */
  List<Float> getLayoutX();

  List<Float> getLayoutY();

  int getLevels();

  void setLevels(int contlevels);

  float[] getDx();

  void setDx(float[] dx);

  /**
   * One color per level, by level index; a line takes its level's color when it is added.
   */
  public Color[] getColors();

  public void setColors(Color[] colors);


  public void addIsoLineListener(IIsoLineListener isoLineListener);

  public void removeIsoLineListener(IIsoLineListener isoLineListener);

  IViewSettings getViewSettings();

  @Override
  public default int getIntLevel() {
    return 6;
  }

}
