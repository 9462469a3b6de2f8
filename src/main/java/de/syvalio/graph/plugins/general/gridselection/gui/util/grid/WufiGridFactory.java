/*
 * Creates the grid view that matches a selection type, handing each view the shared exception
 * handler and the given configuration.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.grid;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.general.gridselection.gui.util.SelectionType;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.GridConfigurationProperty;

public class WufiGridFactory {

    private final IExceptionHandler handler;

    public WufiGridFactory(IExceptionHandler handler) {
        this.handler = handler;
    }

    public AbstractWufiGrid getGrid(SelectionType type, GridConfigurationProperty configuration) {
        // A null type throws a NullPointerException at the switch; with the three current
        // constants the default branch is not reached.
        switch (type) {
            case selectArea:
                return new WufiGridArea(handler, configuration);
            case selectLine:
                return new WufiGridLine(handler, configuration);
            case selectCenterLine:
                return new WufiGridCenterLine(handler, configuration);
            default:
                return null;
        }
    }
}
