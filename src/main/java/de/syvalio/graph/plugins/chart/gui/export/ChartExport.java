package de.syvalio.graph.plugins.chart.gui.export;

import de.syvalio.graph.plugins.chart.core.ChartCoreFactory;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.ConfigurableChart;
import de.syvalio.graph.plugins.chart.gui.export.dk.ExportDk;
import de.syvalio.graph.plugins.chart.gui.export.pr.ExportPr;

import java.io.File;

/**
 * Export funktionalität.
 */
public class ChartExport {
    /**
     * Datenkontroller der chart export benutzeroberfläche.
     */
    private final ExportDk dk;

    /**
     * Erstellt ein chart export objekt mit angegebenen parametern.
     * 
     * @param fac zu benutzende fabrik mit exporter.
     * @param dir standard verzeichnis.
     * @param config Einstellungen des {@link ConfigurableChart}
     */
    public ChartExport(ChartCoreFactory fac, File dir, ConfigurableChart config) {
        // The export path offered later comes from config, not from dir; dir is only handed on to
        // the controller.
        this.dk = new ExportDk(fac, dir, config);
        new ExportPr(dk);
    }

    /**
     * Exportiert Diagramm als Datei aus, nutzt hierfür den Exporter 1.
     * Der Parameter aktuell kann eine {@link IChart} oder
     * {@link ISeries}-Instanz sein. Falls keiner der beiden Typen zutrifft
     * um ausgangsparameter für den Exporter zu sein, wird kein Exportieren
     * gestartet.
     * 
     * @param aktuell auszugebende, selektierte Daten.
     */
    public void doExport1(Expandable aktuell) {
        // The exporter has to be chosen before saveData, because saveData notifies the observers
        // at once and save uses whichever exporter is set then.
        dk.doExport1();
        // Any other Expandable, or null, switches the exporter but opens no dialog.
        if (aktuell instanceof IChart) {
            dk.saveData((IChart) aktuell);
        } else if (aktuell instanceof ISeries) {
            dk.saveData((ISeries) aktuell);
        }
    }

    /**
     * Exportiert Diagramm als Datei aus, nutzt hierfür den Exporter 2.
     * Der Parameter aktuell kann eine {@link IChart} oder
     * {@link ISeries}-Instanz sein. Falls keiner der beiden Typen zutrifft
     * um ausgangsparameter für den Exporter zu sein, wird kein Exportieren
     * gestartet.
     * 
     * @param aktuell auszugebende, selektierte Daten.
     */
    public void exportPostProcessorFile(Expandable aktuell) {
        // Same order as doExport1, but with exporter 2.
        dk.doExport2();
        if (aktuell instanceof IChart) {
            dk.saveData((IChart) aktuell);
        } else if (aktuell instanceof ISeries) {
            dk.saveData((ISeries) aktuell);
        }
    }

    /**
     * Writes the temp files for the post processor and starts it instead of opening a dialog. The
     * two checks are separate, so an object that is both IChart and ISeries is exported twice;
     * anything else exports nothing.
     */
    public void openInPostProcessor(Object currentNode, PostProcessor postProcessor) {
        dk.doExport2();
        if (currentNode instanceof IChart) {
            dk.saveAndOpenData((IChart) currentNode, postProcessor);
        }
        if (currentNode instanceof ISeries) {
            dk.saveAndOpenData((ISeries) currentNode, postProcessor);
        }
    }

    /**
     * Exportiert Diagramm als Bild aus, nutzt hierfür den Exporter 1.
     * 
     * @param chart Auszugebendes Diagramm.
     */
    public void doExportPicture(IChart chart) {
        // Pictures always use exporter 1.
        dk.doExport1();
        dk.savePicture(chart);
    }

    /**
     * Standard-Export Pfad für Öffnen Dialoge.
     * 
     * @return Das Standard-Export Verzeichnis.
     */
    public File getExportPath() {
        // Each save updates this to the directory of the last exported file.
        return dk.getExportPath();
    }
}
