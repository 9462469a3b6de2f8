package de.syvalio.graph.main.util.guiutil.menu;

/**
 * Interface for all menu implementations.
 *
 */
public interface Menu extends AddSeparator, AddJMenuItem, RemoveAll {
}
