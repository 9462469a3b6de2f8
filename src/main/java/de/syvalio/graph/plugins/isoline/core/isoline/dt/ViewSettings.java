/*
 * Holds the nine transform values of a 3D view (translation, scale and rotation per axis) plus a
 * grid-visibility flag, and notifies registered PropertyChangeListeners whenever a transform value
 * is set. Every add* method goes through the matching setter, so an increment fires an event and
 * wraps rotation exactly as a direct set does. The nine values round-trip through toArray and the
 * float[] constructor in one fixed order: translation X, Y, Z, then scale, then rotation.
 */
package de.syvalio.graph.plugins.isoline.core.isoline.dt;

import de.syvalio.graph.plugins.isoline.core.isoline.IViewSettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ViewSettings implements IViewSettings {

    /**
     * ConcurrentLinkedQueue lets listeners be added or removed while an event is being delivered
     * without a ConcurrentModificationException, because iteration over it is weakly consistent.
     */
    private final Collection<PropertyChangeListener> listener;

    private boolean gridVisible;
    private float transX;
    private float transY;
    private float transZ;

    private float scaleX;
    private float scaleY;
    private float scaleZ;

    private float rotX;
    private float rotY;
    private float rotZ;

    /**
     * Identity view: no translation or rotation, unit scale, grid shown.
     */
    public ViewSettings() {
        listener = new ConcurrentLinkedQueue<>();
        gridVisible = true;
        transX = 0.0f;
        transY = 0.0f;
        transZ = 0.0f;
        scaleX = 1.0f;
        scaleY = 1.0f;
        scaleZ = 1.0f;
        rotX = 0.0f;
        rotY = 0.0f;
        rotZ = 0.0f;
    }

    /**
     * Expects exactly the nine values written by toArray, in that order; any other length throws
     * IllegalArgumentException. Rotations are taken as given, not reduced modulo 360, and the grid
     * always starts visible because the array has no slot for it.
     */
    public ViewSettings(float[] settings) {
        if ( settings.length != 9 ) throw new IllegalArgumentException();
        listener = new ConcurrentLinkedQueue<>();
        gridVisible = true;
        transX = settings[0];
        transY = settings[1];
        transZ = settings[2];
        scaleX = settings[3];
        scaleY = settings[4];
        scaleZ = settings[5];
        rotX = settings[6];
        rotY = settings[7];
        rotZ = settings[8];
    }

    @Override
    public float getTransX() {
        return transX;
    }

    @Override
    public void setTransX(float transX) {
        float old = this.transX;
        this.transX = transX;
        // The event is sent even when the new value equals the old one.
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "transX", old, transX);
        firePropertyChange(evt);
    }

    @Override
    public float getTransY() {
        return transY;
    }

    @Override
    public void setTransY(float transY) {
        float old = this.transY;
        this.transY = transY;
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "transY", old, transY);
        firePropertyChange(evt);
    }

    @Override
    public float getTransZ() {
        return transZ;
    }

    @Override
    public void setTransZ(float transZ) {
        float old = this.transZ;
        this.transZ = transZ;
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "transZ", old, transZ);
        firePropertyChange(evt);
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public void setScaleX(float scaleX) {
        float old = this.scaleX;
        this.scaleX = scaleX;
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "scaleX", old, scaleX);
        firePropertyChange(evt);
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public void setScaleY(float scaleY) {
        float old = this.scaleY;
        this.scaleY = scaleY;
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "scaleY", old, scaleY);
        firePropertyChange(evt);
    }

    @Override
    public float getScaleZ() {
        return scaleZ;
    }

    @Override
    public void setScaleZ(float scaleZ) {
        float old = this.scaleZ;
        this.scaleZ = scaleZ;
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "scaleZ", old, scaleZ);
        firePropertyChange(evt);
    }

    @Override
    public float getRotX() {
        return rotX;
    }

    @Override
    public void setRotX(float rotX) {
        float old = this.rotX;
        // Java's float remainder keeps the sign of the dividend: 370 stores 10, -370 stores -10
        // and 720 stores 0, so a stored rotation lies strictly between -360 and 360.
        this.rotX = rotX % 360;
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "rotX", old, rotX);
        firePropertyChange(evt);
    }

    @Override
    public float getRotY() {
        return rotY;
    }

    @Override
    public void setRotY(float rotY) {
        float old = this.rotY;
        this.rotY = rotY % 360;
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "rotY", old, rotY);
        firePropertyChange(evt);
    }

    @Override
    public float getRotZ() {
        return rotZ;
    }

    @Override
    public void setRotZ(float rotZ) {
        float old = this.rotZ;
        this.rotZ = rotZ % 360;
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "rotZ", old, rotZ);
        firePropertyChange(evt);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.listener.add(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.listener.remove(listener);
    }

    /**
     * Delivers on the calling thread in registration order; a listener that throws stops delivery
     * to the listeners after it.
     */
    private void firePropertyChange(PropertyChangeEvent evt) {
        for ( PropertyChangeListener list : listener ) {
            list.propertyChange(evt);
        }
    }

    @Override
    public void addTransX(float x) {
        setTransX(transX+x);
    }

    @Override
    public void addTransY(float y) {
        setTransY(transY+y);
    }

    @Override
    public void addTransZ(float z) {
        setTransZ(transZ+z);
    }

    @Override
    public void addScaleX(float x) {
        setScaleX(scaleX+x);
    }

    @Override
    public void addScaleY(float y) {
        setScaleY(scaleY+y);
    }

    @Override
    public void addScaleZ(float z) {
        setScaleZ(scaleZ+z);
    }

    /**
     * Goes through setRotX so the sum wraps: at 350, adding 30 gives 380, which is stored as 20.
     */
    @Override
    public void addRotX(float x) {
        setRotX(rotX+x);
    }

    @Override
    public void addRotY(float y) {
        setRotY(rotY+y);
    }

    @Override
    public void addRotZ(float z) {
        setRotZ(rotZ+z);
    }

    @Override
    public boolean isGridVisible() {
        return gridVisible;
    }

    /**
     * Unlike the transform setters, fires no property change.
     */
    @Override
    public void setGridVisible(boolean value) {
        gridVisible = value;
    }

    @Override
    public void setDefault() {
        float old = this.transX;
        setTransX(0);
        setTransY(0);
        setTransZ(0);
        setScaleX(1f);
        setScaleY(1f);
        setScaleZ(1f);
        setRotX(0);
        setRotY(0);
        setRotZ(0);

        // After the nine setters have each fired, one more transX event is sent with the
        // translation from before the reset as the old value and 0 as the new value.
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "transX", old, transX);
        firePropertyChange(evt);
    }

    @Override
    public void addScale(float scale) {
        // Keeps Y and Z in their current proportion to X. The ratios are taken before setScaleX
        // changes scaleX, and Y and Z are then derived from the updated X. Example: scale 2, 4, 1
        // with an increment of 1 gives ratios 2 and 0.5, so the result is 3, 6, 1.5.
        double dy = scaleY/scaleX;
        double dz = scaleZ/scaleX;

        setScaleX(scaleX+scale);
        setScaleY((float)(scaleX*dy));
        setScaleZ((float)(scaleX*dz));
    }

    @Override
    public float[] toArray() {
        // Index layout matches the float[] constructor, so the result rebuilds an equal view.
        float[] result = new float[9];
        result[0] = transX;
        result[1] = transY;
        result[2] = transZ;
        result[3] = scaleX;
        result[4] = scaleY;
        result[5] = scaleZ;
        result[6] = rotX;
        result[7] = rotY;
        result[8] = rotZ;
        return result;
    }
}
