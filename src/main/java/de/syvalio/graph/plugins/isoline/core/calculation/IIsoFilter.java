/*
 * Handle on a running iso-line computation that can be stopped.
 */
package de.syvalio.graph.plugins.isoline.core.calculation;

public interface IIsoFilter {
  


  public void stop();
}
