package de.syvalio.graph.main.plugins.dt;

/**
 * Mögliche Ereignisse für alle Plugins und die Oberfläche des wufi.graph Hauptelements
 *
 */
public enum CoreEvent {

    /**
     * Ein neues File wurde geöffnet
     */
    FileOpened,

    /**
     * Das aktuelle File wurde geschlossen; alle Plugins müssen ihre Daten löschen
     */
    FileClosed,

    /**
     * Ein Teil des Files wurde verändert; die Komponenten können selbst besorgen welche Daten geändert wurden
     */
    FileChanged,

    /**
     * Ein Projekt wurde geschlossen
     */
    ProjectClosed,

    /**
     * ChartCalculation Plugins sollen abgebrochen werden
     */
    CancelCalculations
}
