package de.syvalio.gui.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Cursor and monitor helpers for all windows. Programs extend it with their own helpers.
 */
public class GuiUtil {

    protected GuiUtil() {
    }

    /**
     * @param cursor     the cursor to set
     * @param components the components on which to set it
     */
    public static void setCursor(final Cursor cursor, final Component... components) {
        for (final Component c : components) {
            c.setCursor(cursor);
        }
    }

    /**
     * @param components the components on which to set the wait cursor
     */
    public static void setWaitCursor(final Component... components) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR), components);
    }

    /**
     * @param components the components on which to set the default cursor
     */
    public static void setDefaultCursor(final Component... components) {
        setCursor(Cursor.getDefaultCursor(), components);
    }

    /**
     * @param component a component
     * @return the index of the screen that shows the component, 0 if it is not shown
     */
    public static int getMonitorNumber(final Component component) {
        final GraphicsConfiguration gc = component.getGraphicsConfiguration();
        if (gc == null) {
            return 0;
        }
        final GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] == gc.getDevice()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Centres a packed window on a screen, made no larger than the screen.
     *
     * @param monitor the index of the screen; an index out of range means the default screen
     * @param window  the window to place
     */
    public static void adjustScreen(final int monitor, final Window window) {
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice[] devices = ge.getScreenDevices();
        final GraphicsDevice device = monitor >= 0 && monitor < devices.length ? devices[monitor] : ge.getDefaultScreenDevice();
        final Rectangle screen = device.getDefaultConfiguration().getBounds();
        final int width = Math.min(window.getWidth(), screen.width);
        final int height = Math.min(window.getHeight(), screen.height);
        window.setBounds(screen.x + (screen.width - width) / 2, screen.y + (screen.height - height) / 2, width, height);
    }
}
