package de.syvalio.graph.main.util.guiutil.menu;

import javax.swing.JPopupMenu;

/**
 * Implementation of the popup menu using {@link Menu}.
 *
 */
public class PopupMenu extends JPopupMenu implements Menu {
    /**
     * No members are needed here, because JPopupMenu already supplies add, addSeparator and
     * removeAll for Menu.
     */
    private static final long serialVersionUID = -2754913474023708910L;
}
