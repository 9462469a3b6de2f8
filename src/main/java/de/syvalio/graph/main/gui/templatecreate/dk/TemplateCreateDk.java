package de.syvalio.graph.main.gui.templatecreate.dk;

import de.syvalio.graph.main.core.configuration.uc.MainConfig;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.core.template.IWufiGraphTemplateManager;
import de.syvalio.graph.main.plugins.IPluginManager;

import java.io.File;
import java.util.Map;
import java.util.Observable;

import javax.swing.tree.TreePath;

/** Das Kernel, das ermöglicht Templates zu exportieren. Exportierte Templates werden vom Templatemanager ({@link IWufiGraphTemplateManager}) verwaltet.
 * @see TemplateCreate
 * @see TemplateCreateMessages
 */
public class TemplateCreateDk extends Observable {

	private final IExceptionHandler handler;
	private final IWufiGraphTemplateManager manager;
	private final IPluginManager plugin;
	private final MainConfig config;
	private TreePath selection;

	/** Erzeugt das Kernel.
	 * @param handler der Ausnahmebehandler.
	 * @param manager der Vorlagenverwalter.
	 * @param plugin der Pluginmanager.
	 * @param config die Einstellungen.
	 */
	public TemplateCreateDk(IExceptionHandler handler, IWufiGraphTemplateManager manager, IPluginManager plugin, MainConfig config) {
		this.handler = handler;
		this.manager = manager;
		this.plugin = plugin;
		this.config = config;
	}

	/** Zeigt ein Fenster an, mittels welchem Templates exportiert werden können.
	 * @param withexport ob das Fenster mit Exportmöglichkeit angezeigt wird
	 */
	public void displayTemplateCreate(boolean withexport) {
		// Observable sends nothing unless setChanged is called first. The flag is reset after each
		// notification.
		setChanged();
		if (withexport) {
			notifyObservers(TemplateCreateMessages.display);
		} else {
			notifyObservers(TemplateCreateMessages.withoutexport);
		}
	}

	/** Exportiert die Vorlage.
	 * @param filename der Dateiname des Templates
	 * @param exports die Exporte als Objektbezeichnung und der Beschreibung
	 */
	public void createTemplate(String filename, Map<Object, String> exports) {
		// A null or empty filename returns silently. Nothing is saved, the window stays open and
		// no message is sent.
		if (filename == null || filename.isEmpty())
			return;

		try {
			// Hide is sent only after saveTemplate returns. On any exception the window stays open
			// and the handler receives the exception.
			manager.saveTemplate(exports, filename);
			// Das Fenster verbergen
			setChanged();
			notifyObservers(TemplateCreateMessages.hide);
		} catch (Exception e) {
			handler.processException(e);
		}
	}

	/**
	 * Hides the window without saving anything.
	 */
	public void cancel() {
		setChanged();
		notifyObservers(TemplateCreateMessages.hide);
	}

	public TreePath getSelection() {
		return selection;
	}

	public void setSelection(TreePath selection) {
		this.selection = selection;
	}

	/**
	 * Uses the current selection, which stays null until setSelection is called.
	 */
	public boolean isExportable() {
		return plugin.isTemplateExportable(selection);
	}

	public File getDir() {
		return config.getTemplateDir();
	}

	/**
	 * Writes through to the main config, so later getDir calls return this directory.
	 */
	public void setDir(File dir) {
		config.setTemplateDir(dir);
	}

}
