/*
 * Builds template files from the registered template parts and applies a template file back onto
 * chart data, using DOM and XPath. Saving gives each part its own element, named by its template
 * section, under a wufi-graph-template root, then writes the document through
 * XMLWufiGraphPersister's serializer. Applying parses the file and asks once whether the exports
 * named in chart exportfile attributes should run. It then either hands each part its own section
 * element or, when the file lacks exactly one such root, gathers all system elements for the parts
 * registered under templatechart.
 */
package de.syvalio.graph.main.core.template.uc;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.saveable.uc.XMLWufiGraphPersister;
import de.syvalio.graph.main.core.template.IWufiGraphTemplateManager;
import de.syvalio.graph.main.plugins.ITemplate;
import de.syvalio.gui.translation.Translator;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WufiGraphTemplateManager implements IWufiGraphTemplateManager {
	private static final Logger logger = LoggerFactory.getLogger(WufiGraphTemplateManager.class);
	private final List<ITemplate> template;
	private final boolean useStAX = false;
	
	
	public WufiGraphTemplateManager(List<ITemplate> template) {
		this.template = template;
	}
	
	
	/**
	 * Parts are written in list order, and each element is filled before it is attached to the
	 * root. Write errors in saveDocumentToFile are logged there and not thrown, so they never
	 * reach this method's callers.
	 */
	@Override
	public void saveTemplate(Map<Object, String> exports, String fileName) throws ParserConfigurationException, IOException, XMLStreamException {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = builder.newDocument();
		Element root = doc.createElement("wufi-graph-template");
		doc.appendChild(root);
		for (ITemplate tmp : template) {
			Element e = doc.createElement(tmp.getTemplateSection());
			tmp.saveTemplate(exports, e, doc);
			root.appendChild(e);
		}
		XMLWufiGraphPersister.saveDocumentToFile(doc, fileName);
	}
	
	
	@Override
	public void applyTemplate(String templateFile, Component parent, IWufiData data) throws ParserConfigurationException,
	                                                                                        IOException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs from template files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new File(templateFile));
		// Counts wufi-graph-template elements anywhere in the document. Exactly one selects the
		// per-section path below, while zero or several select the system-element path.
		NodeList nl = doc.getElementsByTagName("wufi-graph-template");
		Path templatePath = Paths.get(templateFile);
		boolean withExport = false;
		try {
			XPath xPath = XPathFactory.newInstance().newXPath();
			XPathExpression exportFileExpression = xPath.compile("//chart/@exportfile");
			NodeList nodeList = (NodeList) exportFileExpression.evaluate(doc, XPathConstants.NODESET);
			
			// Asks only if some chart carries an exportfile attribute. withExport stays false on
			// "no", on closing the dialog, or on an XPath error. Without a parent (silent run)
			// the exports run without asking.
			if (nodeList.getLength() > 0) {
				int returnVal = parent == null ? JOptionPane.YES_OPTION : JOptionPane.showConfirmDialog(parent, Translator.translateHtml("maingraphic.dialog.template.import.message"), Translator.translate("maingraphic.dialog.template.import.title"), JOptionPane.YES_NO_OPTION);
				withExport = returnVal == JOptionPane.YES_OPTION;
			}
		} catch (XPathExpressionException e) {
			logger.error(e.getMessage(), e);
		}
		if (nl.getLength() == 1) {
			// WUFI Template
			for (ITemplate s : template) {
				// getElementsByTagName searches the whole document, so a section name used twice
				// at any depth is an error, and a part whose section is absent is skipped. The
				// error message is formatted with the section name and the part's toString, in
				// that order.
				nl = doc.getElementsByTagName(s.getTemplateSection());
				if (nl.getLength() > 1) {
					String tmp = Translator.translate("persister.error.section");
					tmp = String.format(tmp, s.getTemplateSection(), s.toString());
					throw new SAXException(tmp);
				} else if (nl.getLength() == 1) {
					s.applyTemplate(templatePath, (Element) nl.item(0), data, withExport);
				}
			}
		} else {
			// The templatechart element is created by this document but never attached to its
			// tree. Moving the system elements into it detaches them from their old parents; for
			// example, with three system elements the list shrinks 3, 2, 1, 0 and the loop ends.
			Element templatechart = doc.createElement("templatechart");
			nl = doc.getElementsByTagName("system");
			
			// the node list is live: a moved node leaves it, so always take the first one
			while (nl.getLength() > 0) {
				templatechart.appendChild(nl.item(0));
			}
			// Every part whose section equals templatechart receives the same element and
			// therefore the same system nodes.
			for (ITemplate s : template) {
				if (Objects.equals("templatechart", s.getTemplateSection())) {
					s.applyTemplate(templatePath, templatechart, data, withExport);
				}
			}
		}
	}
}
