/*
 * View parameters for an iso-line display: translation, scale and rotation on each of the three
 * axes, plus grid visibility. Each of these has a getter and a setter, and most also have an add
 * method that takes a delta. Property-change listeners can be registered, and toArray returns the
 * values as a float array.
 */
package de.syvalio.graph.plugins.isoline.core.isoline;

import java.beans.PropertyChangeListener;

public interface IViewSettings {

  float getTransX();

  void setTransX(float transX);

  void addTransX(float dx);

  float getTransY();

  void setTransY(float transY);

  void addTransY(float dy);

  float getTransZ();

  void setTransZ(float transZ);

  void addTransZ(float dz);

  float getScaleX();

  void setScaleX(float scaleX);

  void addScaleX(float dx);

  float getScaleY();

  void setScaleY(float scaleY);

  void addScaleY(float dy);

  float getScaleZ();

  void setScaleZ(float scaleZ);

  void addScaleZ(float dz);

  /**
   * A single scale value, unlike the per-axis add methods above.
   */
  public void addScale(float scale);

  float getRotX();

  void setRotX(float rotX);

  void addRotX(float dx);

  float getRotY();

  void setRotY(float rotY);

  void addRotY(float dy);

  float getRotZ();

  void setRotZ(float rotZ);

  void addRotZ(float dz);

  boolean isGridVisible();

  public void setGridVisible(boolean visible);

  void setDefault();

  public void addPropertyChangeListener(PropertyChangeListener listener);

  public void removePropertyChangeListener(PropertyChangeListener listener);

  float[] toArray();
}
