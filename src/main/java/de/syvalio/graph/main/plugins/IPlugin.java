package de.syvalio.graph.main.plugins;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;

/**
 * Interface einer Komponente die im System als Plugin angemeldet ist. Zu aller erst wird die Komponete im System als
 * {@link IPluginEventSender Event Sender} angemeldet, um alle System-Events (Neues Plugin, Plugin entfernt,
 * aktuelles Plugin hat geändert) zu erhalten und um die Events der Plugins zu erhalten
 *
 */

public interface IPlugin extends IPluginEventSender, ICoreEventListener {

	/**
	 * Liste der Actions die für einen bestimmten Trepath angeboten werden können
	 *
	 * @param path        Pfad für den man Aktionen haben will
	 * @param multiSelect Soll die Auswahl auf Mehrfachauswahl ausgelegt sein
	 * @return Liste der Aktionen
	 */
	public List<Action> getActionsForPath(TreePath path, boolean multiSelect);

	/**
	 * Komponente die für den Pfad im Umfeld angezeigt werden soll
	 *
	 * @param path Pfad für den die Komponente benötigt wird
	 * @return Komponente für den Pfad oder null wenn keine Komponente gebraucht wird
	 */
	public JComponent getComponentForPath(TreePath path);

	/**
	 * Alle vom Plugin erzeugten Tree-Elemente die in der zentralen, GUI angezeigt werden sollen
	 *
	 * @param absolute Wenn true, dann werden nur die absoluten Werte abgefragt
	 * @return Liste der Tree-Elemente
	 */
	public List<ITreeElement> getTreeElements(boolean absolute);

	/**
	 * @return Haben sich die Projektdaten seit der letzten Projektspeicherung, bzw. dem Laden des Projektes geändert
	 */
	public boolean hasProjectChanged();
}
