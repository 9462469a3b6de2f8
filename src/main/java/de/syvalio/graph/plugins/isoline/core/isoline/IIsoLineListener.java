/*
 * Receives change notifications named by a property, such as grid or line.
 */
package de.syvalio.graph.plugins.isoline.core.isoline;

public interface IIsoLineListener {

  public static final String GRID = "grid";
  public static final String LINE = "line";

  public void dataChanged(String property);
}
