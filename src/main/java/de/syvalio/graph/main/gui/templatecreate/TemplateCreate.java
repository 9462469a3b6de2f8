package de.syvalio.graph.main.gui.templatecreate;

import de.syvalio.graph.main.core.GraphicApplication;
import de.syvalio.graph.main.gui.templatecreate.dk.TemplateCreateDk;
import de.syvalio.graph.main.gui.templatecreate.pr.TemplateCreatePr;

/** Ermöglicht Templates zu exportieren. Exportierte Templates werden vom Templatemanager ({@link IWufiGraphTemplateManager}) verwaltet.
 * @see TemplateCreateDk
 * @see TemplateCreatePr
 */
public class TemplateCreate {

	private final TemplateCreateDk dk;

	/** Erzeugt das Kernel und die Presentationklasse.
	 * @param appl die {@link GraphicApplication}
	 */
	public TemplateCreate(GraphicApplication appl) {
		dk = new TemplateCreateDk(appl.getExceptionHandler(), appl.getTemplateManager(), appl.getPluginManager(), appl.getMainConfig());
		// The presentation is created for this kernel and not stored. Showing the window goes only
		// through dk.
		new TemplateCreatePr(dk);
	}

	/** Zeigt das Fenster zum Erstellen einer Vorlage an.
	 * @param withexport ob das Fenster mit Exportmöglichkeit angezeigt wird
	 */
	public void exportTemplate(boolean withexport) {
		// Sends display or withoutexport to the kernel's observers.
		dk.displayTemplateCreate(withexport);
	}

}
