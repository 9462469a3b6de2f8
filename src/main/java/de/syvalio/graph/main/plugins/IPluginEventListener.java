package de.syvalio.graph.main.plugins;

import de.syvalio.graph.main.plugins.dt.PluginEvent;

/**
 * Listener für die Events die an der ({@link IPluginManager Plugin Verwaltung} auftreten
 * 
 *
 */
public interface IPluginEventListener {

	/**
	 * Es gab ein globales Ereignis
	 * @param pe Ereignis
	 * @param source Event-Quelle
	 */
	public void pluginEvent(PluginEvent pe, Object source);
}
