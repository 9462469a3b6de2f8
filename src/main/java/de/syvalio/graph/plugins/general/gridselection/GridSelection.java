/*
 * Front for grid selection that builds a GridSelectionDK and a GridSelectionPR around it. It
 * forwards display and query calls to the DK, and it relays the DK's create message to its own
 * observers as GridMessages.CREATE. Observers of this object learn about a create through that
 * message and can then read options, positions and data back through the getters.
 */
package de.syvalio.graph.plugins.general.gridselection;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.gui.dk.GridSelectionDK;
import de.syvalio.graph.plugins.general.gridselection.gui.dk.GridSelectionMessages;
import de.syvalio.graph.plugins.general.gridselection.gui.pr.GridSelectionPR;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.GridConfigurationProperty;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class GridSelection extends Observable implements Observer {

	private final GridSelectionDK dk;
	private final GridSelectionPR pr;

	public GridSelection(IFileManager fileman, IGridSelectionData data, IExceptionHandler handler,
			GridConfigurationProperty configuration) {
		dk = new GridSelectionDK(fileman, data, handler, configuration);
		// The PR is constructed with the DK, so the DK must exist first.
		pr = new GridSelectionPR(dk);
		// Subscribing here is what routes DK messages into update; without it, CREATE would never
		// reach observers.
		dk.addObserver(this);
	}

	public void displayGraphicCreate(IType type, IWufiData data, boolean user) {
		// Forwards the call with no title.
		this.displayGraphicCreate(type, data, user, null);
	}

	public void displayGraphicCreate(IType type, IWufiData data, boolean user, @Nullable String title) {
		dk.displayGraphicCreate(type, data, user, title);
	}

	public void displayGraphicCreate(IType type, IWufiData data, Map<String, Object> options,
			Set<Selection> positions, boolean user) {
		dk.displayGraphicCreate(type, data, options, positions, user);
	}

	public Map<String, Object> getOptions() {
		return dk.getSelectionOptions();
	}

	public Set<Selection> getPositions() {
		return dk.getPositions();
	}

	public IWufiData getData() {
		return dk.getData();
	}

	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof GridSelectionMessages) {
			switch ((GridSelectionMessages) arg) {
			case create:
				// Observable only notifies observers after setChanged, so this call must come
				// first.
				setChanged();
				notifyObservers(GridMessages.CREATE);
				break;
			// All other DK messages are ignored.
			default:
				break;
			}
		}
	}
}
