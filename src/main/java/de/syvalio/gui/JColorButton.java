package de.syvalio.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * A button that shows a colour. A click opens a colour chooser; a chosen colour becomes the value
 * of {@link #colorProperty()}.
 */
public class JColorButton extends JButton {

    private static final long serialVersionUID = -7460468286853964245L;

    private final ObjectProperty<Color> color = new SimpleObjectProperty<>(this, "color", Color.BLACK);

    public JColorButton() {
        super();
        setIcon(new ColorIcon());
        color.addListener((observable, oldValue, newValue) -> repaint());
        addActionListener(e -> {
            final Color chosen = JColorChooser.showDialog(this, null, getColor());
            // null: the chooser was cancelled
            if (chosen != null) {
                setColor(chosen);
            }
        });
    }

    /**
     * @return the colour shown
     */
    public Color getColor() {
        return color.get();
    }

    /**
     * @param c the colour to show
     */
    public void setColor(final Color c) {
        color.set(c);
    }

    /**
     * @return the colour as a property, to listen to changes
     */
    public ObjectProperty<Color> colorProperty() {
        return color;
    }

    /**
     * A swatch of the button's colour.
     */
    private final class ColorIcon implements Icon {

        private static final int WIDTH = 32;
        private static final int HEIGHT = 12;

        @Override
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            final Color c0 = getColor();
            if (c0 != null) {
                g.setColor(c0);
                g.fillRect(x, y, WIDTH, HEIGHT);
            }
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x, y, WIDTH - 1, HEIGHT - 1);
        }

        @Override
        public int getIconWidth() {
            return WIDTH;
        }

        @Override
        public int getIconHeight() {
            return HEIGHT;
        }
    }
}
