/*
 * Saves the iso-line collections of the manager to the project XML section "isoline" and rebuilds
 * them on load through streaming StAX reads. On save, each collection becomes an isocollection
 * element holding its data file, options, positions, colors, level values, result grid, line
 * segments and view settings. On load, the section is cleared in the manager first; each
 * isocollection is then read child by child into local variables, and loadIsoLine on the manager
 * builds the collection once the closing tag is reached. Each line element is turned into a map
 * with keys level, z and lines, which is the form the manager's loadIsoLine takes.
 */
package de.syvalio.graph.plugins.isoline.core.pluginactions.uc;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.DataLocation;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.plugins.uc.AbstractSaveable;
import de.syvalio.graph.main.plugins.uc.XMLUtil;
import de.syvalio.graph.main.util.FileUtil;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLine;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineManager;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SaveableIsoLine extends AbstractSaveable {
	private final IFileManager fileManager;
	private final IIsoLineManager isoManager;
	
	public SaveableIsoLine(final IFileManager fileManager, final IIsoLineManager isoManager, List<IType> types) {
		// Section name and version 1 are passed to AbstractSaveable; getSection() returns the name
		// used to detect the end of the section while reading.
		super("isoline", 1, types);
		this.fileManager = fileManager;
		this.isoManager = isoManager;
	}

	private static final Logger logger = LoggerFactory.getLogger(SaveableIsoLine.class);

	@Override
	protected void loadXML2(XMLStreamReader reader, int version, boolean validCase) throws XMLStreamException, IOException {
		// Existing collections are dropped before reading, so a load replaces the whole set
		// instead of appending to it.
		this.isoManager.clear();
		
		while(reader.hasNext()) {
			switch(reader.next()) {
			case XMLStreamConstants.START_ELEMENT:
				switch(reader.getLocalName()) {
				case "isocollection":
					// The element name is passed as the end marker, so the nested reader stops at
					// the matching closing isocollection tag.
					loadIsoLineCollection(reader, reader.getLocalName());
					break;
				default:
					logger.warn("found unused attribute '{}' in {}", reader.getLocalName(), getSection());
					break;
				}
				
				break;
			case XMLStreamConstants.END_ELEMENT:
				// Returns at the closing tag of the section; other closing tags are passed over.
				if(Objects.equals(getSection(), reader.getLocalName())) {
					logger.debug("done reading {}", getSection());
					return;
				}
				break;
			default:
			}
		}
	}
	
	private void loadIsoLineCollection(XMLStreamReader reader, final String endElement) throws XMLStreamException {
		
		try {
			// Each value stays null until its child element appears, and missing ones reach the
			// manager as null.
			IWufiData wufiData = null;
			Map<String, Object> options = null;
			Set<Selection> positions = null;
			Color[] colors = null;
			Float minValue = null;
			float[] view = null;
			float[] wdx = null;
			float[][] resultData = null;
			List<Map<String, Object>> isoLines = new ArrayList<>();
			
			readLoop:
			while(reader.hasNext()) {
				switch(reader.next()) {
				case XMLStreamConstants.START_ELEMENT:
					final String localName = reader.getLocalName();
					
					switch(localName) {
					case "data":
						//reading file data
						final String file = reader.getAttributeValue(null, "file");
						final String fileName = reader.getAttributeValue(null, "fileName");
						
						// fileName is preferred; the older file attribute is used only when
						// fileName is missing.
						final String safeFileName = Optional.ofNullable(fileName).orElse(file);
						
						// Relative paths are resolved against the project file, matching
						// makeRelative on save.
						final File resultFile = FileUtil.makeAbsolute(this.file, safeFileName);
						
						final DataLocation dataLocation = new DataLocation(resultFile, resultFile.getName(), false, true);
						// A WufiException from here skips the whole collection and goes to the
						// manager's exception handler in the catch below.
						wufiData = fileManager.getDataForFile(dataLocation, -1);
						break;
					case "options":
						options = loadMap(reader);
						break;
					case "positions":
						positions = elementToPositions(reader, localName);
						break;
					case "colors": {
						final Number[][] numbers = elementToArray(reader, localName);
						// Each row holds one packed RGB int; new Color(int) uses only the low 24
						// bits, so each color loads opaque.
						colors = new Color[numbers.length];
						
						for(int i = 0; i < numbers.length; i++) {
							colors[i] = new Color(numbers[i][0].intValue());
						}
						
						break;
					}
					case "dx": {
						// The attribute must be read before elementToArray, which moves the reader
						// past this start element.
						final String minValueText = reader.getAttributeValue(null, "minValue");
						if(minValueText != null) {
							minValue = Float.parseFloat(minValueText);
						}
						
						final Number[][] numbers = elementToArray(reader, localName);
						
						wdx = new float[numbers.length];
						
						for(int i = 0; i < numbers.length; i++) {
							// Only the first column of each row is used, giving one value per
							// level.
							wdx[i] = numbers[i][0].floatValue();
						}
						
						break;
					}
					case "resultdata": {
						final Number[][] numbers = elementToArray(reader, localName);
						// Rows take their length from the first row; with two rows of three
						// numbers, resultData becomes a 2×3 float array copied cell by cell.
						resultData = new float[numbers.length][numbers[0].length];

						for(int i = 0; i < numbers.length; i++) {
							final Number[] number = numbers[i];
							for(int j = 0; j < number.length; j++) {
								resultData[i][j] = number[j].floatValue();
							}
						}
						
						break;
					}
					case "line": {
						// Segments are appended in file order, one map per line element.
						isoLines.add(loadIsoLine(reader, localName));
						break;
					}
					case "view": {
						final Number[][] numbers = elementToArray(reader, localName);
						view = new float[numbers.length];

						for(int i = 0; i < numbers.length; i++) {
							view[i] = numbers[i][0].floatValue();
						}
						
						break;
					}
					default: 
						logger.warn("found unused attribute '{}' in {}", localName, getSection());
						break;
					}
					
					break;
				case XMLStreamConstants.END_ELEMENT:
					if(Objects.equals(endElement, reader.getLocalName())) {
						logger.debug("done reading {}", endElement);
						// The labeled break leaves the loop so the collection is built once, after
						// all its children are read.
						break readLoop;
					}
					break;
				default:
				}
			}
			
			// The nine-argument overload is used so a stored minValue is applied after
			// construction.
			this.isoManager.loadIsoLine(wufiData, positions, options, colors, wdx, resultData, isoLines, minValue, view);
		} catch (WufiException ex) {
			this.isoManager.getExceptionHandler().processException(ex);
		}
	}
	
	private Map<String, Object> loadIsoLine(XMLStreamReader reader, final String endElement) throws XMLStreamException {
		final Map<String, Object> result = new HashMap<>();
		final List<Line2D> lines = new ArrayList<>();
		
		// level and z are read from the start element's attributes before the reader moves on to
		// the children.
		final int level = Integer.parseInt(reader.getAttributeValue(null, "level"));
		result.put("level", level);
		
		final float z = Float.parseFloat(reader.getAttributeValue(null, "z"));
		result.put("z", z);
		
		readLoop:
		while(reader.hasNext()) {
			switch(reader.next()) {
			case XMLStreamConstants.START_ELEMENT:
				final String key = reader.getLocalName();
				switch(key) {
				case "subline": {
					// Each subline must carry x1, y1, x2 and y2, which become one Line2D.Float
					// segment.
					final Map<String, XMLUtil.Attribute> attributes = readAttributes(reader);
					
					final float x1 = Float.parseFloat(attributes.get("x1").getValue());
					final float y1 = Float.parseFloat(attributes.get("y1").getValue());
					final float x2 = Float.parseFloat(attributes.get("x2").getValue());
					final float y2 = Float.parseFloat(attributes.get("y2").getValue());
					
					lines.add(new Line2D.Float(x1, y1, x2, y2));
					break;
				}
				default:
					logger.warn("found unused attribute '{}' in {}", key, endElement);
					break;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				// Stops at the closing tag of this line element, leaving the reader positioned for
				// the caller's loop.
				if(Objects.equals(endElement, reader.getLocalName())) {
					logger.debug("done reading {}", endElement);
					break readLoop;
				}
				break;
			default:
			}
		}
		result.put("lines", lines);
		return result;
	}
	
	/**
	 * Builds the same level, z and lines map from a DOM element; getElementsByTagName also matches
	 * sublines nested deeper than direct children.
	 */
	private Map<String, Object> loadIsoLine(Element e) {
		final Map<String, Object> result = new HashMap<>();
		
		final int level = Integer.parseInt(e.getAttribute("level"));
		result.put("level", level);
		
		final float z = Float.parseFloat(e.getAttribute("z"));
		result.put("z", z);
		
		final NodeList nl = e.getElementsByTagName("subline");
		final List<Line2D> lines = new ArrayList<>(nl.getLength());
		
		for(int i = 0; i < nl.getLength(); i++) {
			final Element sub = (Element) nl.item(i);
			
			final float x1 = Float.parseFloat(sub.getAttribute("x1"));
			final float y1 = Float.parseFloat(sub.getAttribute("y1"));
			final float x2 = Float.parseFloat(sub.getAttribute("x2"));
			final float y2 = Float.parseFloat(sub.getAttribute("y2"));
			
			lines.add(new Line2D.Float(x1, y1, x2, y2));
		}
		
		result.put("lines", lines);
		
		return result;
	}
	
	@Override
	protected void saveXML2(XMLStreamWriter writer) throws XMLStreamException {
		List<IIsoLineCollection> lines = this.isoManager.getIsoLines();
		
		// Collections are written in the manager's list order, which is the order they are rebuilt
		// on load.
		for(IIsoLineCollection collection : lines) {
			saveIsoLineCollection(collection, writer);
		}
	}
	
	private void saveIsoLineCollection(IIsoLineCollection collection, XMLStreamWriter writer) throws XMLStreamException {
		// The loader switches on element names, so the order of these children only has to keep
		// each element complete.
		writer.writeStartElement("isocollection");
		
		writer.writeStartElement("data");
		// Both names are written; on load fileName wins over file. fileName is relative to the
		// project where it can be.
		writer.writeAttribute("file", collection.getData().getName());
		// Written relative to the project file where possible, so the project can be moved along
		// with its data.
		writer.writeAttribute("fileName", FileUtil.makeRelative(file.toPath(), collection.getData().getFile().toPath()));
		writer.writeEndElement();
		
		writer.writeStartElement("options");
		mapToElement(collection.getOptions(), writer);
		writer.writeEndElement();
		
		writer.writeStartElement("positions");
		savePositions(collection.getPositions(), writer);
		writer.writeEndElement();
		
		writer.writeStartElement("colors");
		// One row per level, each holding a single RGB int from getRGB.
		Integer[][] colors = new Integer[collection.getLevels()][1];
		Color[] c = collection.getColors();
		
		for(int i = 0; i < colors.length; i++) {
			colors[i][0] = c[i].getRGB();
		}
		
		arrayToElement(colors, writer);
		writer.writeEndElement();
		
		writer.writeStartElement("dx");
		// Written as an attribute so the loader can read it before parsing the dx array.
		writer.writeAttribute("minValue", String.valueOf(collection.getMinValue()));
		Float[][] valDx = new Float[collection.getLevels()][1];
		float[] dx = collection.getDx();
		
		for(int i = 0; i < colors.length; i++) {
			valDx[i][0] = dx[i];
		}
		
		arrayToElement(valDx, writer);
		writer.writeEndElement();
		
		writer.writeStartElement("resultdata");
		// The grid is sized NX by NY and filled from getResultData; the loader rebuilds it row by
		// row.
		Float[][] results = new Float[collection.getNX()][collection.getNY()];
		float[][] res = collection.getResultData();
		
		for(int i = 0; i < res.length; i++) {
			float[] re = res[i];
			for(int j = 0; j < re.length; j++) {
				float f = re[j];
				results[i][j] = f;
			}
		}
		
		arrayToElement(results, writer);
		writer.writeEndElement();
		
		Collection<IIsoLine> lines = collection.getIsoLines();
		
		for(IIsoLine line : lines) {
			saveIsoLine(line, writer);
		}
		
		writer.writeStartElement("view");
		// Nine slots, one per value from the view settings array; each row holds one float.
		Float[][] views = new Float[9][1];
		float[] values = collection.getViewSettings().toArray();
		
		for(int i = 0; i < values.length; i++) {
			float f = values[i];
			views[i][0] = f;
		}
		
		arrayToElement(views, writer);
		writer.writeEndElement();
		
		writer.writeEndElement();
	}
	
	private void saveIsoLine(IIsoLine line, XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("line");
		// Level and z go into attributes that loadIsoLine parses back as int and float.
		writer.writeAttribute("level", String.valueOf(line.getLevel()));
		writer.writeAttribute("z", String.valueOf(line.getZValue()));
		
		Set<Line2D> lines = line.getLines();
		
		for(Line2D subLine : lines) {
			writer.writeStartElement("subline");
			// getX1 and the other getters return doubles; the loader reads them back with
			// Float.parseFloat.
			writer.writeAttribute("x1", String.valueOf(subLine.getX1()));
			writer.writeAttribute("y1", String.valueOf(subLine.getY1()));
			writer.writeAttribute("x2", String.valueOf(subLine.getX2()));
			writer.writeAttribute("y2", String.valueOf(subLine.getY2()));
			writer.writeEndElement();
		}
		
		writer.writeEndElement();
	}
	
	@Override
	protected Element saveSeries(ISeries series, Element element, Document doc) {
		return null;
	}
	
	@Override
	protected void saveSeries(ISeries series, XMLStreamWriter writer) throws XMLStreamException {
		
	}
}
