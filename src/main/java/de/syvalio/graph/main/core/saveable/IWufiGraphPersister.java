/*
 * Contract for writing a list of ISaveable objects to a file and reading them back from one. The
 * declared parser, stream and SAX exceptions point to XML-based storage. load also takes a skip
 * flag and may throw WufiException.
 */
package de.syvalio.graph.main.core.saveable;

import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.plugins.ISaveable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;

public interface IWufiGraphPersister {

    void save(final File file, final List<ISaveable> saveables) throws ParserConfigurationException, IOException, XMLStreamException;

    void load(final File file, final List<ISaveable> loadables, boolean skip) throws ParserConfigurationException, IOException, SAXException, XMLStreamException, WufiException;
}
