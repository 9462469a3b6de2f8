package de.syvalio.graph.main.util.guiutil.menu;

/**
 * JMenu and JPopupMenu already provide addSeparator, so Menu implementers inherit it.
 */
interface AddSeparator {
    /**
     * Adds a separator to the menu.
     */
    void addSeparator();
}
