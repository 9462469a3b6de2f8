package de.syvalio.graph.plugins.chart.gui.export.dk;

import de.syvalio.graph.main.core.saveable.uc.XMLWufiGraphPersister;
import de.syvalio.graph.plugins.chart.core.ChartCoreFactory;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.export.IExporter;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.ConfigurableChart;
import de.syvalio.graph.plugins.chart.gui.export.PostProcessor;
import de.syvalio.util.Executes;
import de.syvalio.util.OSUtil;
import de.syvalio.util.WufiDateFormat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jfree.chart.JFreeChart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Datenkontroller des Exports.
 */
public class ExportDk extends Observable{
	
	private static final Logger logger = LoggerFactory.getLogger(ExportDk.class);

	private final ChartCoreFactory fac; 
	private IExporter exporter;
	/**
	 * Holds the IChart or ISeries last handed in; getChart and the picture save cast it to IChart.
	 */
	private Object current;
	private final File dir;
	private final ConfigurableChart config;
	/**
	 * Counts XML exports of this controller. createXML increments it and openXML reuses the value,
	 * so both CaseIDs match.
	 */
	private int exportNr;

	
	/**
	 * Erstellt einen neuen Datenkontroller des Exports.
	 * 
	 * @param fac benutzte Fabrik.
	 * @param dir Verzeichnis zum ablegen der exportierten Dateien.
	 * @param config Einstellungen des {@link ConfigurableChart}
	 */
	public ExportDk(ChartCoreFactory fac, File dir, ConfigurableChart config) {
		super();
		this.fac = fac;
		this.dir = dir;
		this.config = config;
	}

	
	/**
	 * Öffnet den Zeichnen-Exportieren Dialog.
	 * 
	 * @param chart zu exportierendes Diagramm.
	 */
	public void savePicture(IChart chart) {
		current = chart;
		// Without setChanged, notifyObservers does nothing. Observers run synchronously on this
		// thread.
		setChanged();
		notifyObservers(ExportMessages.displayPictureExport);
	}
	
	
	/**
	 * Öffnet einen Daten-Exportieren Dialog.
	 * Ein Daten-Exportieren Dialog ist dann angemessen, wenn nur eine Reihe exportiert werden soll.
	 * 
	 * @param series zu exportierende Reihe.
	 */
	public void saveData(ISeries series) {
		current = series;
		setChanged();
		notifyObservers(ExportMessages.displayFileExport);
	}
	
	/**
	 * Öffnet einen Daten-Exportieren Dialog.
	 * Dessen Daten-Exportieren Dialog ist dann angemessen, wenn mehr als eine Reihe exportiert werden soll.
	 * 
	 * @param chart zu exportierendes Diagramm.
	 */
	public void saveData(IChart chart) {
		current = chart;
		setChanged();
		notifyObservers(ExportMessages.displayFileExport);
	}
	
	
	/**
	 * @return Das aktuelle Diagramm.
	 */
	public JFreeChart getChart() {
		// Throws ClassCastException if the current object is a series.
		return ((IChart)current).getChart();
	}

	
	public void saveAndOpenData(ISeries series, PostProcessor postProcessor) {
		current = series;
		// Needs doExport1 or doExport2 first, since exporter is null until then.
		exporter.exportAsFile(series, postProcessor.getTempFilePath(".txt"), config.getDefaultExportFormat());
		postProcessor.getTempFilePath(".xml");
		createXML(postProcessor);
		openXML(postProcessor);
	}

	public void saveAndOpenData(IChart chart, PostProcessor postProcessor) {
		current = chart;
		exporter.exportAsFile(chart, postProcessor.getTempFilePath(".txt"), config.getDefaultExportFormat());
		// createXML must run before openXML, because it writes the XML file and advances the
		// exportNr that the command line refers to.
		createXML(postProcessor);
		openXML(postProcessor);
	}

	private void createXML(PostProcessor postProcessor) {
		ISeries s;

		if (current instanceof IChart) {
			IChart c = (IChart) current;
			// A chart is described by its first series, so it needs at least one.
			s = c.getSeries().get(0);
		} else if (current instanceof ISeries) {
			s = (ISeries) current;
		}
		else
			return;

		// Both options are read unchecked. A missing start date makes the date formatting throw,
		// which the catch below only logs.
		Date startDate = (Date) s.getOptions().get("startdate");
		String name = (String) s.getOptions().get("name");

		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			
			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement(postProcessor.rootName());
			rootElement.setAttribute("version", "1.0");
			doc.appendChild(rootElement);
			
			// child elements
			Element dataFileName = doc.createElement("DataFileName");
			// Only the file name is written, since the .txt and .xml go to the same temp
			// directory.
			dataFileName.appendChild(doc.createTextNode(postProcessor.getTempFileName(".txt")));
			rootElement.appendChild(dataFileName);
			
			Element columnIndexTime = doc.createElement("ColumnIndex_Time");
			// These are fixed column positions in the exported .txt, so they have to agree with
			// its layout.
			columnIndexTime.appendChild(doc.createTextNode("0"));
			rootElement.appendChild(columnIndexTime);
			
			Element columnIndexTemp= doc.createElement("ColumnIndex_Temp");
			columnIndexTemp.appendChild(doc.createTextNode("1"));
			rootElement.appendChild(columnIndexTemp);
			
			Element columnIndexRH= doc.createElement("ColumnIndex_RH");
			columnIndexRH.appendChild(doc.createTextNode("2"));
			rootElement.appendChild(columnIndexRH);
			
			Element startCalc= doc.createElement("StartOfCalculation");
			startCalc.appendChild(doc.createTextNode(WufiDateFormat.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startDate)));
			rootElement.appendChild(startCalc);
			
			Element caseID= doc.createElement("CaseID");
			// Pre-increment: the first export of process 4711 gets 4711_1.
			caseID.appendChild(doc.createTextNode(OSUtil.getPID() + "_" + (++this.exportNr)));
			rootElement.appendChild(caseID);
			
			Element caseName= doc.createElement("CaseName");
			caseName.appendChild(doc.createTextNode(name));
			rootElement.appendChild(caseName);
			
			Element delteAfterLoad= doc.createElement("DeleteAfterLoad");
			delteAfterLoad.appendChild(doc.createTextNode("true"));
			rootElement.appendChild(delteAfterLoad);
			
			Element depth= doc.createElement("Depth");
			depth.appendChild(doc.createTextNode("WUFI Graph"));
			rootElement.appendChild(depth);
			
			// write the content into xml file
			XMLWufiGraphPersister.saveDocumentToFile(doc,postProcessor.getTempFilePath(".xml"));

		} catch (Exception e) {
			// Errors are only logged, so openXML still runs afterwards.
			logger.error(e.getLocalizedMessage(), e);
		}

	}

	private void openXML(PostProcessor postProcessor) {
		Path postProcessorPath = postProcessor.getPath();
		// Nothing is started if the executable is missing, and no message is shown.
		if (Files.exists(postProcessorPath)) {
			// Each path is one argument, so spaces survive without quotes. The CaseID repeats the
			// value written by createXML.
			final String[] command = new String[] { //
			postProcessorPath.toString(), //
					postProcessor.getTempFilePath(".xml").toAbsolutePath().toString(), //
					"--Action=open", //
					"--CaseID=" + OSUtil.getPID() + "_" + exportNr //
			};

			try {
				Executes.executeLongRunningTask(command);
			} catch (IOException e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Exportiert die aktuellen Daten in eine Datei.
	 * 
	 * @param file in welcher Datei das Diagramm gespeichert werden soll.
	 */
	public void save(File file) {
		if(file != null) {
			this.save(file.toPath());	
		}
	}

	/**
	 * Exportiert die aktuellen Daten in eine Datei.
	 * 
	 * @param filePath in welcher Datei das Diagramm gespeichert werden soll.
	 */
	public void save(Path filePath) {
		if (filePath == null) {
			return;
		}

		// Any other type of current writes nothing, but the export path is still updated.
		if (current instanceof IChart) {
			exporter.exportAsFile((IChart) current, filePath, config.getDefaultExportFormat());
		} else if (current instanceof ISeries) {
			exporter.exportAsFile((ISeries) current, filePath, config.getDefaultExportFormat());
		}
		setExportPath(filePath);
	}

	/**
	 * Exportiert das aktuelle Diagramm als Bild.
	 * 
	 * @param filePath in welcher Datei das Diagramm gespeichert werden soll.
     * @param width Breite des zu exportierenden Bildes.
     * @param height Höhe des zu exportierenden Bildes.
	 */
	public boolean save(Path filePath, int width, int height) {
		if (filePath == null) {
			return false;
		}
		
		// Picture export assumes current is an IChart set by savePicture.
		exporter.exportAsPicture((IChart) current, width, height, filePath);
		setExportPath(filePath);
        return true;
	}
	
	
	/**
	 * Schließt den Exportieren Dialog.
	 * 
	 */
	public void cancel() {
		setChanged();
		notifyObservers(ExportMessages.cancel);
	}

	/**
	 * @return Standard-Export Verzeichnis. 
	 */
	public File getDir() {
		return dir;
	}

	/**
	 * @return Standard-Export Pfad für Öffnen Dialoge.
	 */
	public File getExportPath() {
		return config.getExportFilePath();
	}
	
	private void setExportPath(Path filePath) {
		// Stores the directory, for example /data/out/chart.txt gives /data/out.
		config.setExportFilePath(filePath.toFile().getParentFile());
	}
	
	/**
	 * Setzt den Exporter auf den Standard Exporter.
	 */
	public void doExport1() {
		this.exporter = fac.getExporter();
	}
	
	/**
	 * Setzt den Exporter auf den Sonder Exporter.
	 */
	public void doExport2() {
		this.exporter = fac.getExporter2();
	}


}
