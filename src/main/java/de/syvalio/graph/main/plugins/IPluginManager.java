package de.syvalio.graph.main.plugins;

import de.syvalio.graph.main.plugins.dt.CoreEvent;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;

/**
 * Verwaltung der möglichen Plugins
 *
 */
public interface IPluginManager extends IPluginEventSender, IPluginEventListener {

    /**
     * @param path        Baumpfad für den man Actions bekommen will
     * @param multiSelect Kann mehr als ein Knoten aus Path ausgewählt werden
     * @return Liste aller möglicher Actions; null, wenn Aktionen nicht moeglich
     */
    public List<Action> getActionsForPath(TreePath path, boolean multiSelect);


    /**
     * Komponente für den Pfad liefern
     *
     * @param path Pfad für den man Aktionen bekommen will
     * @return JComponente oder null
     */
    public JComponent getComponentForPath(TreePath path);


    /**
     * Registriere ein neue Plugin beim Manager
     *
     * @param plugin Neues Plugin
     */
    public void registerPlugin(IPlugin plugin);


    /**
     * @return Plugins die speicherbar sind
     */
    public List<ISaveable> getSaveablePlugins();


    /**
     * @return Plugins die Templates enthalten
     */
    public List<ITemplate> getTemplatePlugins();


    /**
     * @return Plugins die online-konfigurierbar sind
     */
    public List<IOnlineConfigurable> getOnlineConfigurablePlugins();


    /**
     * Alle Tree Elements die von allen im Plugin-Manager registrierten Plugins erhalten wurden
     *
     * @param absolute Unskalierte Daten
     * @return Liste aller Objekte
     */
    public List<ITreeElement> getTreeElements(boolean absolute);


    /**
     * Ein globales Ereignis auslösen
     *
     * @param pe Core-Event
     * @param source Veranlasser des Ereignisses
     */
    public void fireCoreEvent(CoreEvent pe, Object source);


    /**
     * Frage die Plugins ob eine Auswahl im Template Manager exportiert werden darf.
     *
     * @param path Baumpfad für den man Aktionen bekommen will
     */
    public boolean isTemplateExportable(TreePath path);


    /**
     * Frage die Plugins ob eine Auswahl über die Druckfunktion ausgedruckt werden darf.
     *
     * @param path Baumpfad für den man Aktionen bekommen will
     */
    public boolean useStdPrint(TreePath path);


    /**
     * Frage die Plugins ob eine Auswahl über die Bildgenerierungs-Funktion verwendet werden darf.
     *
     * @param path Baumpfad für den man Aktionen bekommen will
     */
    public boolean useStdPictureExport(TreePath path);

    /**
     * Reports whether project data changed since the last project save or load. This is the same
     * question that IPlugin.hasProjectChanged puts to a single plugin, asked here of the manager.
     */
    public boolean hasProjectChanged();
}
