package de.syvalio.graph.plugins.chart.gui.export.dk;

/**
 * Nachrichten der Klasse {@link ExportDk} an ihre Beobachter.
 */
public enum ExportMessages {

	/**
	 * Öffne den Daten-Exportieren Dialog.
	 */
	displayFileExport,
	
	/**
	 * Öffne den Zeichnen-Exportieren Dialog.
	 */
	displayPictureExport,
	
	
	/**
	 * Schließe den Exportieren Dialog.
	 */
	cancel
}
