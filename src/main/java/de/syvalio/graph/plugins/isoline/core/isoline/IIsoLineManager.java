/*
 * Keeps the list of iso-line collections. It creates a collection from data, selected points and
 * options, replaces or removes one, and rebuilds one from saved colours, steps, result grid,
 * per-line options and levels. It can also clear all collections, and it exposes its exception
 * handler and a project-changed flag that resetProjectChanged clears.
 */
package de.syvalio.graph.plugins.isoline.core.isoline;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface IIsoLineManager {

  public List<IIsoLineCollection> getIsoLines();

  public IIsoLineCollection createIsoLine(IWufiData data, Set<Selection> points, Map<String, Object> options);

  /**
   * Takes the collection to replace together with the new data, selection and options, and returns
   * a collection.
   */
  public IIsoLineCollection replaceIsoLine(IIsoLineCollection col, IWufiData data, Set<Selection> points, Map<String, Object> options);

  public IIsoLineCollection loadIsoLine(IWufiData data, Set<Selection> points, Map<String, Object> options, Color[] colors, float[] dx,
          float[][] resultData, List<Map<String, Object>> lineOptions, float[] levels);

  /**
   * Same as the overload above, with an extra minimum value that may be null.
   */
  public IIsoLineCollection loadIsoLine(IWufiData data, Set<Selection> points, Map<String, Object> options, Color[] colors, float[] dx,
          float[][] resultData, List<Map<String, Object>> lineOptions, @Nullable Float min, float[] levels);

  public void removeLine(IIsoLineCollection col);

  public void clear();

  public IExceptionHandler getExceptionHandler();

  public boolean hasProjectChanged();

  public void resetProjectChanged();
}
