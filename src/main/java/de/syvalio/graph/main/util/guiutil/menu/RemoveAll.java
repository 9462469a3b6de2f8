package de.syvalio.graph.main.util.guiutil.menu;

/**
 * Container already provides removeAll, so menu classes inherit it.
 */
interface RemoveAll {
    /**
     * Removes all menu items from the menu.
     */
    void removeAll();
}
