package de.syvalio.graph.main.util.guiutil.menu;

import de.syvalio.graph.main.util.help.JHelpAction;

import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Menu that drops all mouse events while disabled.
 */
public class CustomMenu extends JMenu implements Menu {
    private static final long serialVersionUID = -3268640059640470011L;

    /**
     * Creates a <code>JMenu</code> with the specified text.
     *
     * @param text a <code>String</code> specifying the text of the menu
     */
    public CustomMenu(final String text) {
        super(text);
    }

    /**
     * Creates a <code>JMenu</code> with text and icon specified by the action.
     *
     * @param a an <code>Action</code> specifying the text and icon of the menu
     */
    public CustomMenu(final Action a) {
        super(a);
        // Only the Action constructor registers the menu for help.
        JHelpAction.setJMenuHelp(this);
    }

    /**
     * Creates a <code>JMenu</code> with no text specified,
     */
    public CustomMenu() {
        super();
    }

    /**
     * All mouse events are swallowed while disabled, not just clicks.
     */
    protected void processMouseEvent(final MouseEvent e) {
        if (isEnabled()) {
            super.processMouseEvent(e);
        }
    }
}
