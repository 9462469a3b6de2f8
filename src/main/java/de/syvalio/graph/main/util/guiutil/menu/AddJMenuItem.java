/*
 * Adding a menu item is one of the three contracts that Menu combines.
 */
package de.syvalio.graph.main.util.guiutil.menu;

import javax.swing.JMenuItem;

interface AddJMenuItem {
    JMenuItem add(JMenuItem m);
}
