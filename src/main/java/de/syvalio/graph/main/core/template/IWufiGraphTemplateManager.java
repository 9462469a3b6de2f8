package de.syvalio.graph.main.core.template;

import de.syvalio.graph.main.core.data.IWufiData;

import java.awt.Component;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;

/**
 * Writes chart templates to a file and applies a template file to the given data. parent owns any
 * dialog shown while applying; without a parent nothing is asked and the template's exports run.
 */
public interface IWufiGraphTemplateManager {
	public void saveTemplate(Map<Object, String> exports, String fileName) throws ParserConfigurationException,
	                                                                              IOException, XMLStreamException;
	
	
	public void applyTemplate(String templateFile, Component parent, IWufiData data) throws ParserConfigurationException,
	                                                                                        IOException, SAXException;
}
