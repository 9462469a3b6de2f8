package de.syvalio.graph.main.gui.templatecreate.dk;

/** Folgende Nachrichtenobjekte verschickt das Dialogkernel {@link TemplateCreateDk}:
 * @see TemplateCreateDk
 */
public enum TemplateCreateMessages {
	/** Das Fenster sollte angezeigt werden. */
	display,
	/** Das Fenster sollte ohne Exportmöglichkeit angezeigt werden. */
	withoutexport,
	/** Das Fenster sollte verborgen werden.*/
	hide
}
