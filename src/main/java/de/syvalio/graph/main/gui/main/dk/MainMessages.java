package de.syvalio.graph.main.gui.main.dk;

/** Die Nachrichtenobjekte, die das Hauptfenster erhalten kann.
*/
public enum MainMessages {
	/** Die Dateien haben sich geändert. */
	FilesChanged,
	/** Der Project Dateiname hat sich geändert. */
	ProjectFileChanged,
	/** Der Baum muss neu gezeichnet werden.*/
	UpdateTreeUser,
	/** Der Baum muss vom System aus aktualisiert werden. */
	UpdateTreeSystem,
	/** Die Selektion im Baum hat sich gewechselt. */
	SelectionChanged,
	/** Das Projekt soll gespeichert werden und eng mit dem Event verbundene Aktionen ausgeführt werden. */
	SaveProjectAndConsume,
	/** Das Projekt soll geschlossen werden. */
	CloseProject,
	/** Die Liste der zuletzt bearbeiteten Dateien hat sich geändert. */
	LastUsedFilesChanged,
	/** Eine Vorlage soll geöffnet werden. */
	OpenTemplate,
	/**
	 * Append new constants at the end. Inserting one earlier shifts the ordinal of every following
	 * constant.
	 */
	CaseExceptionAndConsume,
	IntegrityExceptionAndConsume
}
