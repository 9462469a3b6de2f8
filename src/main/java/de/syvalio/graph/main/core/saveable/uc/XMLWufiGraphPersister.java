/*
 * Writes a list of saveable parts into one XML project file and reads them back, both with the
 * streaming StAX API. On save, each part gets its own element, named by its section, under a
 * wufi-graph root stamped with the program version, and it fills that element through the writer
 * itself. On load, each start element is matched by local name against the parts' sections, and
 * the matching part reads on from the live reader. Static helpers also serialize a DOM document to
 * a file with two-space indentation.
 */
package de.syvalio.graph.main.core.saveable.uc;

import de.syvalio.graph.gui.StringVersion;
import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.core.saveable.IWufiGraphPersister;
import de.syvalio.graph.main.plugins.ISaveable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLWufiGraphPersister implements IWufiGraphPersister {
	private static final Logger logger = LoggerFactory.getLogger(XMLWufiGraphPersister.class);
	
	
	/**
	 * The order of the list is the order of the sections in the file. A part must leave the writer
	 * at the depth where it found it, because the element it fills is closed here right after
	 * saveXML returns. Opening the file with newBufferedWriter creates it or truncates an existing
	 * one.
	 */
	@Override
	public void save(File projectFile, List<ISaveable> saveable) throws ParserConfigurationException, IOException, XMLStreamException {
		Logger logger = LoggerFactory.getLogger(XMLWufiGraphPersister.class);
		
		
		Instant start = Instant.now();
		logger.debug("saving {} with STaX implementation", projectFile);
		XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
		try(BufferedWriter stream = Files.newBufferedWriter(projectFile.toPath(), StandardCharsets.UTF_8)) {
			XMLStreamWriter writer = outputFactory.createXMLStreamWriter(stream);
			writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
			writer.writeStartElement("wufi-graph");
			writer.writeAttribute("programVersion", StringVersion.getVersionString());
			for (ISaveable s : saveable) {
				writer.writeStartElement(s.getSection());
				s.saveXML(writer, projectFile);
				writer.writeEndElement();
			}
			writer.writeEndElement();
			writer.writeEndDocument();
			// Closing the XMLStreamWriter does not close the BufferedWriter under it; the try
			// block does that afterwards.
			writer.close();
		}
		logger.debug("saving {} with STaX implementation took {} ms", projectFile, Duration.between(start, Instant.now()));
	}
	
	
	public static void saveDocumentToFile(Document document, Path filePath) {
		saveDocumentToFile(document, filePath.toFile());
	}
	
	
	public static void saveDocumentToFile(Document document, String fileName) {
		saveDocumentToFile(document, new File(fileName));
	}
	
	
	/**
	 * A transform failure is only logged. Callers, including the Path and String overloads, get no
	 * exception and cannot tell whether the file was written.
	 */
	public static void saveDocumentToFile(Document document, File file) {
		// Serialize the document into the file
		TransformerFactory transformerFactory;
		try {
			transformerFactory = TransformerFactory.newInstance();
			// The indent width is set twice, as a factory attribute and as an output property;
			// which of the two takes effect depends on the TransformerFactory implementation in
			// use.
			transformerFactory.setAttribute("indent-number", 2);
			Transformer serializer = transformerFactory.newTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			serializer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			serializer.transform(new DOMSource(document), new StreamResult(file));
			
		} catch (TransformerException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Start elements at any depth are checked, the root included, so a nested element whose name
	 * equals a section is dispatched too. When two parts share a section name, only the first in
	 * the list gets it, because break leaves only the inner loop. loadXML consumes events from the
	 * same reader, and scanning resumes wherever it stops. Elements that match no part are passed
	 * over.
	 */
	@Override
	public void load(File projectFile, List<ISaveable> loadable, boolean validCase) throws ParserConfigurationException, IOException, SAXException, XMLStreamException, WufiException {
		
		Logger logger = LoggerFactory.getLogger(XMLWufiGraphPersister.class);
		
		Instant startTime = Instant.now();
		logger.info("loading {} with STaX implementation", projectFile);
		try (InputStream inputStream = Files.newInputStream(projectFile.toPath())) {
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// do not resolve external entities from project files
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = inputFactory.createXMLStreamReader(inputStream);
			while (reader.hasNext()) {
				int event = reader.next();
				switch (event) {
					case XMLStreamConstants.START_ELEMENT:
						String section = reader.getLocalName();
						for (ISaveable load : loadable) {
							if (Objects.equals(section, load.getSection())) {
								Instant start = Instant.now();
								load.loadXML(reader, projectFile, validCase);
								logger.debug("loading {} took {} ms", load.getSection(), ChronoUnit.MILLIS.between(start, Instant.now()));
								break;
							}
						}
				}
			}
		}
		logger.info("loading {} with STaX implementation took {} ms", projectFile,  ChronoUnit.MILLIS.between(startTime, Instant.now()));
	}
}
