/*
 * Restores and stores iso-line collections as XML inside a template node named "isoline". Applying
 * a template clears the manager, then reads each "isocollection" element into options, positions,
 * colours and dx levels, and creates a new collection through the manager. Saving walks the
 * manager's collections and writes the same layout (options, positions, colors, dx with a minValue
 * attribute) either into a DOM tree or through a streaming writer. The data handed to
 * applyTemplate2 is kept in a field so the per-collection loader can use it.
 */
package de.syvalio.graph.plugins.isoline.core.pluginactions.uc;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.plugins.uc.AbstractTemplate;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineManager;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementation of a AbstractTemplate for the management of {@link IIsoLineCollection}s.
 *
 */
public class TemplateIsoLine extends AbstractTemplate{
	private final IIsoLineManager isoManager;
	private IWufiData data;
	public TemplateIsoLine(IIsoLineManager isoManager, List<IType> types) {
		// The template is registered with version 1; loading reads the dx minValue attribute only
		// when the inherited version field is above zero, so version 0 templates keep the
		// collection's default minimum.
		super("isoline",1,types);
		this.isoManager = isoManager;
	}
	@Override
	protected void applyTemplate2(Path templatePath, Element n,
			IWufiData data, boolean withExport) {
		this.data = data;
		// Clearing first makes applying a template replace the existing collections instead of
		// adding to them.
		isoManager.clear();
		// getElementsByTagName matches descendants at any depth, not only direct children of the
		// template node.
		NodeList nl = n.getElementsByTagName("isocollection");
		for (int i = 0;i<nl.getLength();i++){
			Element e = (Element) nl.item(i);
			loadIsoLineCollection(e);
		}
	}

	private void loadIsoLineCollection(Element e) {
		Element options = getSingleElement(e, "options");
		Map<String,Object> woptions = loadMap(options);
		// The loaded options and the current data go through fitDates before they reach
		// createIsoLine.
		fitDates(woptions, data);
		Element positions = getSingleElement(e, "positions");
		Set<Selection> wpositions = elementToPositions(positions);
		Element colors = getSingleElement(e, "colors");
		// Each row holds one number; its first entry is used as a packed RGB int.
		Number[][] numbers = elementToArray(colors);
		Color[] wcolors = new Color[numbers.length];
		for (int i=0;i<numbers.length;i++){
			// Color(int) ignores the alpha byte, so a saved getRGB value such as -65536
			// (0xFFFF0000) reads back as opaque red.
			wcolors[i] = new Color(numbers[i][0].intValue());
		}
		Element dx = getSingleElement(e, "dx");
		numbers = elementToArray(dx);
		float[] wdx = new float[numbers.length];
		for (int i=0;i<numbers.length;i++){
			wdx[i] = numbers[i][0].floatValue();
		}
		// The collection is created from data, positions and options; dx levels, the minimum and
		// colours are set on it afterwards.
		IIsoLineCollection collection = isoManager.createIsoLine(data, wpositions, woptions);
		collection.setDx(wdx);
		if (this.version>0){
			String s = dx.getAttribute("minValue");
			// The attribute must be present and numeric here, or parseFloat throws and the
			// collection's remaining setup is skipped.
			float minvalue = Float.parseFloat(s);
			collection.setMinValue(minvalue);
		}
		collection.setColors(wcolors);
	}

	@Override
	protected void saveTemplate2(Element n, Document doc,
			Map<Object, String> exports) {
		List<IIsoLineCollection> lines = isoManager.getIsoLines();
		for (IIsoLineCollection collection:lines){
			Element col = saveIsoLineCollection(collection, doc);
			n.appendChild(col);
		}
	}
	@Override
	protected void saveTemplate2(XMLStreamWriter writer,
			Map<Object, String> exports) throws XMLStreamException {
		List<IIsoLineCollection> lines = isoManager.getIsoLines();
		for (IIsoLineCollection collection:lines){
			saveIsoLineCollection(collection, writer);
		}
	}

	private Element saveIsoLineCollection(IIsoLineCollection collection, Document doc) {
		Element e = doc.createElement("isocollection");
		Element options = doc.createElement("options");
		mapToElement(collection.getOptions(), options);
		e.appendChild(options);
		Element positions = doc.createElement("positions");
		savePositions(collection.getPositions(), positions, doc);
		e.appendChild(positions);
		Element colors = doc.createElement("colors");
		// Both arrays are sized by getLevels(), so getColors() and getDx() must return at least
		// that many entries.
		Integer[][] colo = new Integer[collection.getLevels()][1];
		Color[] c = collection.getColors();
		for (int i = 0;i<colo.length;i++){
			colo[i][0] = c[i].getRGB();
		}
		arrayToElement(colo, colors, doc);
		e.appendChild(colors);
		Element dx = doc.createElement("dx");
		Float[][] cval = new Float[collection.getLevels()][1];
		float[] a = collection.getDx();
		// The bound colo.length equals getLevels(), the same length as cval.
		for (int i = 0;i<colo.length;i++){
			cval[i][0] = a[i];
		}
		arrayToElement(cval, dx, doc);
		e.appendChild(dx);
		// Setting the attribute after appending is fine for DOM, unlike the streaming variant
		// below.
		dx.setAttribute("minValue",String.valueOf(collection.getMinValue()));
		return e;
	}

	private void saveIsoLineCollection(IIsoLineCollection collection, XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("isocollection");
		writer.writeStartElement("options");
		mapToElement(collection.getOptions(), writer);
		writer.writeEndElement();
		writer.writeStartElement("positions");
		savePositions(collection.getPositions(), writer);
		writer.writeEndElement();
		writer.writeStartElement("colors");
		Integer[][] colors = new Integer[collection.getLevels()][1];
		Color[] c = collection.getColors();
		for (int i = 0;i<colors.length;i++){
			colors[i][0] = c[i].getRGB();
		}
		arrayToElement(colors, writer);
		writer.writeEndElement();
		writer.writeStartElement("dx");
		// StAX only accepts attributes directly after writeStartElement, so minValue is written
		// before any child content.
		writer.writeAttribute("minValue",String.valueOf(collection.getMinValue()));
		Float[][] cval = new Float[collection.getLevels()][1];
		float[] a = collection.getDx();
		for (int i = 0;i<colors.length;i++){
			cval[i][0] = a[i];
		}
		arrayToElement(cval, writer);
		writer.writeEndElement();
		// Closes the enclosing isocollection element opened at the start.
		writer.writeEndElement();
	}

	@Override
	protected Element saveSeries(ISeries series, Element element, Document doc) {
		// not needed here
		return null;
	}

	@Override
	protected void saveSeries(ISeries series, XMLStreamWriter writer) throws XMLStreamException {
		// not needed here
	}
}
