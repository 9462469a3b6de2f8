package de.syvalio.graph.main.plugins;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.util.guiutil.statusbar.IStatusBar;

/**
 * Bezugssystem eines {@link IPlugin Plugins}
 * 
 *
 */
public interface IPluginApplication {

	/**
	 * @return Verwaltung für Dateien in der aktuellen Anwendung
	 */
	public IFileManager getFileManager();
	
	/**
	 * @return Globale Daten, die zwischen den Komponenten eines Programms ausgetauscht weden
	 */
	public IGlobalData getGlobalData();
	
	/**
	 * Programmweite Exception-Behandlung
	 * @return Exception Handler für Fehlermeldungen im Programm
	 */
	public IExceptionHandler getExceptionHandler();
	
	/**
	 * Zugriff auf die Statusbar im Programm
	 * @return Allgemeine Statusbar des Programms
	 */
	public IStatusBar getStatusBar();
}
