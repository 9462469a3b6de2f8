package de.syvalio.graph.main.gui.config.dk;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.plugins.IOnlineConfigurable;

import java.util.List;
import java.util.Observable;

import javax.swing.JDialog;

/** Das Dialogkernel des Fensters, in dem die {@link IOnlineConfigurable}-Objekte konfiguriert werden können.
 * @see IOnlineConfigurable
 * @see MainOnlineConfigMessages
 */
public class OnlineConfigDk extends Observable {

	private final List<IOnlineConfigurable> configs;
	private final JDialog parent;

	/** Erzeugt das Kernel.
	 * @param configs die zu konfigurierenden Objekte
	 * @param handler der Ausnahmebehandler
	 * @param parent das umgebende Fenster
	 */
	public OnlineConfigDk(List<IOnlineConfigurable> configs, IExceptionHandler handler, JDialog parent) {
		// The list reference is stored as passed. Apply, cancel and hide all walk this same list.
		this.configs = configs;
		this.parent = parent;
	}

	/** Gibt alle Online Konfigurationskomponenten zurück.
	 * @return die Einstellungselemente
	 */
	public List<IOnlineConfigurable> getConfigComponents() {
		return configs;
	}

	/**
	 * Applies every config but leaves the window open, unlike ok.
	 */
	public void apply() {
		for(IOnlineConfigurable config : configs) {
			config.applyChanges();
		}
	}

	/**
	 * Changes are discarded before the components are hidden.
	 */
	public void cancel() {
		for(IOnlineConfigurable config : configs) {
			config.cancelChanges();
		}
		hide();
	}

	/**
	 * Changes are applied before hiding, so no component is hidden with unapplied edits.
	 */
	public void ok() {
		apply();
		hide();
	}

	/**
	 * Each component is hidden first, then the surrounding dialog.
	 */
	private void hide() {
		for(IOnlineConfigurable config : configs) {
			config.hide();
		}
		parent.setVisible(false);
	}

}
