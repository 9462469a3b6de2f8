package de.syvalio.graph.main.plugins.dt;

/**
 * Mögliche Ereignisse für alle ({@link de.syvalio.graph.main.plugins.IPlugin Plugins} und die Oberfläche des wufi.graph Hauptelements
 * 
 *
 */
public enum PluginEvent {

	/** 
	 * Ein neues Objekt für den Baum vorhanden 
	 */
	NewTreeElement,
	
	/**
	 * Ein vorhandenes Elemment wurde aktualisiert
	 */
	TreeElementUpdated,
	
	
	/**
	 * Ein bestimmtes Tree-Element wurde neu berechnet
	 */
	TreeElementRecalculated,
	
	
	/**
	 * Ein altes Objekt für den Baum vorhanden; es soll entfernt werden
	 */
	TreeElementDeleted,
	
	
	/**
	 * Es soll aktuelle Datei geschlossen werden und keine Daten mehr eingelesen werden
	 */
	CloseFile
}
