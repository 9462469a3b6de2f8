/*
 * Sets up the line-selection grid in its centre-line form by passing true to the parent
 * constructor, and places both marker circles of each cell at the cell's centre.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.grid;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.GridConfigurationProperty;

import java.awt.geom.Rectangle2D;

public class WufiGridCenterLine extends WufiGridLine {
	private static final long serialVersionUID = -2985251665783545313L;

	public WufiGridCenterLine(IExceptionHandler handler, GridConfigurationProperty configuration) {
		super(handler, configuration, true);
	}

	@Override
	protected void catchCircles(int i, int j, double catchCirclesWidth) {
		Rectangle2D rect = rec[i][j];
		edges[i][j] = createCircle(rect.getCenterX(), rect.getCenterY(), 15);
		catchCircles[i][j] = createCircle(rect.getCenterX(), rect.getCenterY(), catchCirclesWidth);
	}
}
