package de.syvalio.graph.main.gui.config.dk;

/** Die Nachrichtenobjekte, die das {@link OnlineConfigDk} verschickt.
 * @see OnlineConfigDk
 */
public enum MainOnlineConfigMessages {
	/** Es wurden neue Einstellungen angewandt. */
	apply,
	/** Das Konfigurierungsfenster wurde abgebrochen. Alle Änderungen wurden verworfen. */
	cancel
}
