/*
 * Shows the OpenGL panel of a 4-level isoline collection in a 700 x 500 frame and renders it to an
 * image as the picture export does. For each level colour, it counts the pixels near that colour
 * within the width of the GL drawable; each level needs more than 50.
 */
package de.syvalio.graph.plugins.isoline.gui.opengl;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.jogamp.opengl.GLAutoDrawable;

import de.syvalio.graph.main.util.ExportUtilities;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.et.IsoLineCollectionTest;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 3D view of an isoline diagram over the whole grid, read back as the picture export does;
 * needs a display with OpenGL.
 */
class GLChartPanelTest {

    @TempDir
    Path dir;

    @Test
    void pictureOfTheViewShowsEveryLevelInItsColour() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        IIsoLineCollection collection = IsoLineCollectionTest.collection(IsoLineCollectionTest.open(dir), 4);
        JFrame frame = new JFrame();
        // One-element arrays carry the results out of the event-thread lambdas.
        BufferedImage[] picture = new BufferedImage[1];
        int[] viewWidth = new int[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame.add(new GLChartPanel(collection, false));
                frame.setSize(700, 500);
                frame.setVisible(true);
            });
            // A fixed 2-second pause gives the GL view time to render; nothing checks that it has.
            Thread.sleep(2000);
            SwingUtilities.invokeAndWait(() -> {
                GLChartPanel panel = (GLChartPanel) frame.getContentPane().getComponent(0);
                picture[0] = ExportUtilities.createImage(panel, panel.getWidth(), panel.getHeight());
                // Only the GL drawable's width is kept, so the columns to its right are left out;
                // without such a child the width stays 0 and no pixel counts.
                for (Component c : panel.getComponents()) {
                    if (c instanceof GLAutoDrawable) {
                        viewWidth[0] = c.getWidth();
                    }
                }
            });
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }

        // the axes and the grid have other colours; the level list beside the view is left out
        for (Color level : collection.getColors()) {
            int pixels = 0;
            for (int x = 0; x < viewWidth[0]; x++) {
                for (int y = 0; y < picture[0].getHeight(); y++) {
                    Color c = new Color(picture[0].getRGB(x, y));
                    // Sum of absolute RGB differences below 40: (250, 10, 10) against red (255, 0,
                    // 0) gives 5 + 10 + 10 = 25 and counts.
                    if (Math.abs(c.getRed() - level.getRed()) + Math.abs(c.getGreen() - level.getGreen())
                            + Math.abs(c.getBlue() - level.getBlue()) < 40) {
                        pixels++;
                    }
                }
            }
            assertTrue(pixels > 50, level + ": " + pixels);
        }
    }
}
