package de.syvalio.graph.main.plugins;

/**
 * Ein Event Sender sendet Events an alle Empfänger (registrierte Plugins).
 * Diese Events sind unter {@link de.syvalio.graph.main.plugins.dt.PluginEvent} genauer definiert
 * 
 *
 */
public interface IPluginEventSender {

	/**
	 * Neuen Interessenten/Listener hinzufügen;
	 * @param iel Neuer Listener 
	 * @return erfolgreich hinzugefügt
	 */
	public boolean addPluginEventListener(IPluginEventListener iel);
	
	
	/**
	 * Listener von der Liste entfernen
	 * @param iel Bisheriger Listener
	 * @return <b>true</b> wenn entfernen erfolgreich
	 */
	public boolean removePluginEventListener(IPluginEventListener iel);
}
