package de.syvalio.graph.main.util.guiutil.menu;

import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Menu item that ignores mouse events while disabled. It can mark entries that open further
 * choices with a trailing ellipsis.
 */
public class CustomMenuItem extends JMenuItem {
    private static final long serialVersionUID = 5569570226112597280L;

    /**
     * Creates a <code>JMenuItem</code> with the specified text.
     *
     * @param text the text of the <code>JMenuItem</code>
     */
    public CustomMenuItem(final String text) {
        super(text);
    }

    /**
     * Creates a <code>JMenuItem</code> with the specified text and icon.
     *
     * @param text the text of the <code>JMenuItem</code>
     * @param icon the icon of the <code>JMenuItem</code>
     */
    public CustomMenuItem(final String text, final Icon icon) {
        super(text, icon);
    }

    /**
     * Creates a <code>JMenuItem</code> with the specified text.
     *
     * @param text    the text of the <code>JMenuItem</code>
     * @param subMenu whether there is a sub menu behind this menu item
     */
    public CustomMenuItem(final String text, final boolean subMenu) {
        super(text);

        if (subMenu) {
            // Same suffix as SubMenuTranslatable, so plain and translated submenu entries look
            // alike. For example, "Open" becomes "Open…".
            setText(text + SubMenuTranslatable.DOTS);
        }
    }

    /**
     * Creates a <code>JMenuItem</code> with the specified text and icon.
     *
     * @param text    the text of the <code>JMenuItem</code>
     * @param icon    the icon of the <code>JMenuItem</code>
     * @param subMenu whether there is a sub menu behind this menu item
     */
    public CustomMenuItem(final String text, final Icon icon, final boolean subMenu) {
        super(text, icon);

        if (subMenu) {
            setText(text + SubMenuTranslatable.DOTS);
        }
    }

    /**
     * The <code>JMenuItem</code> will take on the text, image and tool tip
     * properties from the <code>Action</code> supplied.
     *
     * @param action the action
     */
    public CustomMenuItem(final Action action) {
        // Text comes from the Action, so no ellipsis is added here.
        super(action);
    }

    /**
     * Creates a new <code>JMenuItem</code> with
     * no text, icon or <code>Accelerator</code>.
     */
    public CustomMenuItem() {
        super();
    }

    /**
     * Dropping every mouse event while disabled means a disabled item cannot be armed or
     * highlighted by the mouse.
     */
    protected void processMouseEvent(final MouseEvent e) {
        if (isEnabled()) {
            super.processMouseEvent(e);
        }
    }
}
