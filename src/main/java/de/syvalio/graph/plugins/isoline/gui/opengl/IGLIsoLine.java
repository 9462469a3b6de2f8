/*
 * Defines the renderer that GLChartPanel works with: one object that takes the GL lifecycle
 * callbacks, mouse and key input, property changes and iso-line notifications, answers level value
 * and color queries for the legend, and renders images.
 */
package de.syvalio.graph.plugins.isoline.gui.opengl;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;

import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineListener;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;

public interface IGLIsoLine extends GLEventListener, MouseMotionListener,
        MouseListener, MouseWheelListener, KeyListener,
        PropertyChangeListener, IIsoLineListener {

    /**
     * GLChartPanel queries levels 0 through getLevels() minus 1 for value and color.
     */
    public int getLevels();

    public float getValueForLevel(int level);

    public Color getColorForLevel(int level);

    public void init(GLAutoDrawable drawable);

    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

    public void display(GLAutoDrawable drawable);

    public Image getImage();

    /**
     * GLChartPanel calls this with a size no larger than its canvas in either dimension.
     */
    public Image getImage(int width, int height);
}
