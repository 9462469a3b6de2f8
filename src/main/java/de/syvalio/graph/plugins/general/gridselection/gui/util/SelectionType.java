/*
 * Lists the three grid selection modes, with area selection as default.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util;

public enum SelectionType {

	selectArea, selectLine, selectCenterLine;

	public static final SelectionType DEFAULT_SELECTION_TYPE = selectArea;

}
