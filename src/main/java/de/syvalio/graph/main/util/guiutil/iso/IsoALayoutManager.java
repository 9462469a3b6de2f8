/*
 * Sizes a container to the largest rectangle with sides in ratio 1:√2 that fits the available
 * space, centres it in its own parent, and splits it into equal-height horizontal bands, one per
 * child. ExportUtilities.isPortrait() decides whether the long side runs vertically or
 * horizontally. Add and remove notifications are ignored because layout reads the children
 * straight from the container.
 */
package de.syvalio.graph.main.util.guiutil.iso;

import de.syvalio.graph.main.util.ExportUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class IsoALayoutManager implements LayoutManager {
    private final double d2;

    public IsoALayoutManager() {
        this.d2 = Math.sqrt(2.D);
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        // Uses the container's current size, so a container that has not been sized yet reports
        // 0x0.
        return getIsoA(parent.getWidth(), parent.getHeight());
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        // The container is resized against its parent first, so the band step below uses the
        // already centred size. For example, a 300x500 parent in portrait mode gives 300x424,
        // placed at (0,38).
        if (parent.getParent() != null) {
            final Container c = parent.getParent();
            final Dimension d = getIsoA(c.getWidth(), c.getHeight());
            final int x = Math.round(((float) c.getWidth() / 2.0F));
            final int x2 = Math.round(((float) d.width / 2.0F));
            final int y = Math.round(((float) c.getHeight() / 2.0F));
            final int y2 = Math.round(((float) d.height / 2.0F));

            parent.setBounds(x - x2, y - y2, d.width, d.height);
        }
        if (parent.getComponentCount() == 0) {
            return;
        }
        final Dimension d = getIsoA(parent.getWidth(), parent.getHeight());
        final int width = d.width;
        final float height = d.height;
        // Band heights are rounded, so their sum can differ from the full height: 424/3 rounds to
        // 141 per band, which leaves 1 pixel unused.
        final int h1 = Math.round(height / (float) (parent.getComponentCount()));
        int y = 0;
        final int x = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            final Component comp = parent.getComponent(i);
            comp.setBounds(x, y, width, h1);
            y += h1;
        }
    }

    /**
     * Keeps one side and shrinks the other so the long side is √2 times the short one. For
     * example, landscape 300x100 gives round(141.42)=141 < 300, so the width becomes 141.
     */
    private Dimension getIsoA(int width, int height) {
        final boolean isProtrait = ExportUtilities.isPortrait();
        if (isProtrait) {
            // verticaler modus, d.h. das h√ºhere is gesucht
            if (Math.round(width * this.d2) < height) {
                height = (int) (Math.round(width * this.d2));
            } else {
                width = (int) (Math.round(height / this.d2));
            }
        } else // horizontaler Modus, d.h. das breitere is gesucht
            if (Math.round(height * this.d2) < width) {
                width = (int) (Math.round(height * this.d2));
            } else {
                height = (int) (Math.round(width / this.d2));
            }

        return new Dimension(width, height);
    }
}
