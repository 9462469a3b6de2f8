/*
 * Messages the grid selection model passes to its observers to trigger view updates.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.dk;

public enum GridSelectionMessages {
    displayGrid, displayType, displayOptions, create, displayGraphicCreate, hideGridSelection, showOptionError, showPositionsError, showDataError, fileChanged;
}
