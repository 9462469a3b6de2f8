package de.syvalio.graph.main.plugins;

import javax.swing.JComponent;

/**
 * Plugins, deren Einstellungen über eine grafische Komponente geändert werden können
 *
 */

public interface IOnlineConfigurable {

    /**
     * von IOnlineConfigurable vorgeschlagener Name des Tabs
     * @return Name des Tabs
     */
    String getTabName();

    /**
     * JComponent um die Einstellungen im Graphischen zu tätigen
     * @return Pane zum Personalisieren von Einstellungen
     */
    JComponent getConfigureComponent();


    /**
     * Alle Einstellungen in getConfigureComponent werden übernommen
     */
    void applyChanges();


    /**
     * Alle Einstellungen in getConfigureComponent sollen verworfen werden; generell ist es nicht notwendig
     * für sich selber zu sorgen, informationen aus dem IConfigurable-Plugin wieder neu zu laden
     */
    void cancelChanges();

    /**
     * Bei einem Wechsel des Panels wird diese Methode aufgerufen. Hier müssen alle Components verworfen werden,
     * die nicht benötigt werden. Dadurch können Listener ebenfalls verworfen werden und behindern nicht
     */
    void hide();
}
