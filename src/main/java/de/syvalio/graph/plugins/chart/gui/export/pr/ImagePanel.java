package de.syvalio.graph.plugins.chart.gui.export.pr;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Shows the preview picture of the export dialog at its top left corner.
 */
public class ImagePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private BufferedImage image;

    public void drawImage(BufferedImage image) {
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            g.drawImage(image, 0, 0, this);
        }
    }
}
