/*
 * Reads and writes the project's "global" XML section, which lists the loaded result files with
 * their materials and grid layout. On save, saveXML2 walks the file manager's list and writes one
 * resultfile element per entry. Each entry carries its relative filename, each material's scalar
 * attributes and tables, the x and y layout lists, and a matrix holding the material index of
 * every grid cell. On load, loadXML2 passes each resultfile element to loadFile. loadFile either
 * rebuilds a map from the stored XML for the file manager, or, for a valid case whose file exists,
 * has the manager load that file and skips the stored content. Every streaming reader consumes
 * events until the end tag of the name it was given, so each leaves the reader just after its own
 * element.
 */
package de.syvalio.graph.main.core.saveable.uc;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.et.IMaterial;
import de.syvalio.graph.main.core.data.et.Wufi1DException;
import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.plugins.uc.AbstractSaveable;
import de.syvalio.graph.main.plugins.uc.XMLUtil;
import de.syvalio.graph.main.util.FileUtil;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * {@link SaveableMain} serializes all loaded WUFI data like grid & materials as
 * xml.
 *
 */
public class SaveableMain extends AbstractSaveable {

	/**
	 * Shared by all instances; used for debug traces of finished elements and warnings about
	 * unexpected names.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SaveableMain.class);

	/**
	 * Section name handed to the superclass, which decides where this section sits in the saved
	 * document.
	 */
	private static final String section = "global";
	/**
	 * The manager's file list, taken once at construction; saveXML2 writes exactly these entries
	 * in list order.
	 */
	private final List<IWufiData> data;
	private final IFileManager manager;

	/**
	 * The version passed to the superclass is 0 and the series list is empty, because this section
	 * stores file data rather than chart series.
	 */
	public SaveableMain(IFileManager manager) {
		super(section, 0, Collections.emptyList());
		this.manager = manager;
		this.data = manager.getFiles();
	}

	@Override
	protected void loadXML2(XMLStreamReader reader, int version, boolean validCase)
			throws XMLStreamException, IOException, Wufi1DException.IntegrityException, Wufi1DException.CaseException {
		// The reader is on this section's start tag; its local name is the stop marker for the
		// loop below.
		String endElement = reader.getLocalName();
		XMLLoop: while (reader.hasNext()) {
			switch (reader.next()) {
				case START_ELEMENT:
					// Only resultfile children are handled; other start tags are passed over, but
					// their nested events are still seen by this loop.
					if (Objects.equals("resultfile", reader.getLocalName())) {
						loadFile(reader, manager, validCase);
					}
					break;
				case END_ELEMENT:
					if (Objects.equals(endElement, reader.getLocalName())) {
						logger.debug("done reading {}", endElement);
						// The labelled break leaves the while loop; a plain break would only leave
						// the switch.
						break XMLLoop;
					}
					break;
			}
		}
	}

	/**
	 * The reader is positioned on a resultfile start tag, so its attributes are read before any
	 * call to next().
	 */
	@SuppressWarnings("resource")
	private void loadFile(XMLStreamReader reader, IFileManager fileManager, boolean validCase)
			throws XMLStreamException, IOException, Wufi1DException.IntegrityException, Wufi1DException.CaseException {
		Map<String, Object> data = new HashMap<>();
		boolean is1D = false;
		String name = reader.getAttributeValue(null, "name");
		String filename = reader.getAttributeValue(null, "filename");
		// A missing attribute counts as false, which matches the writer leaving is1D out for 2D
		// data. Boolean.valueOf is true only for "true", ignoring case.
		is1D = Optional.ofNullable(reader.getAttributeValue(null, "is1D")).map(Boolean::valueOf).orElse(false);
		// filename is stored relative to the project file by saveFileToWriter; here it is resolved
		// back against the same file.
		File resultFile = FileUtil.makeAbsolute(file, filename);
		String endElement = "resultfile";
		// The XML content is used when the case is not valid or the referenced result file is
		// gone; otherwise the file itself is the source.
		if (!validCase || !resultFile.exists()) {
			data.put("name", name);
			data.put("filePath", resultFile.getPath());
			data.put("is1D", is1D);
			List<Map<String, Object>> materials = new ArrayList<>(10);
			// Collects materials in document order, so a material's position in the list matches
			// the indices stored in materialToGrid.
			XMLLoop: while (reader.hasNext()) {
				switch (reader.next()) {
					case START_ELEMENT:
						String localName = reader.getLocalName();
						switch (localName) {
							case "material":
								materials.add(loadMaterial(reader, is1D, localName));
								break;
							case "layoutx":
							case "layouty":
								data.put(localName, loadList(reader, localName));
								break;
							case "materialToGrid":
								data.put(localName, loadTwoDimArrayInt(reader, localName));
								break;
						}
						break;
					case END_ELEMENT:
						if (Objects.equals(endElement, reader.getLocalName())) {
							logger.debug("done reading {}", endElement);
							// The inner reader loop has already consumed </resultfile>, so the
							// method returns below without running the skip loop.
							break XMLLoop;
						}
						break;
				}
			}
			data.put("materials", materials);
			// validCase is forwarded so the manager can decide how to treat data rebuilt from the
			// project rather than from the file.
			fileManager.addFile(data, validCase);
			return;
		} else {
			try {
				// a 1D case named in the project must still be in its result file
				List<IWufiData> added = manager.addFileForName(resultFile, name);
				// Example: the project names case "A" with is1D="true", but the file returns only
				// "B"; no entry matches, so a CaseException is raised.
				if (is1D && added.stream().noneMatch(d -> Objects.equals(name, d.getName()))) {
					throw new Wufi1DException.CaseException(name);
				}
			} catch (Wufi1DException.IntegrityException | Wufi1DException.CaseException e) {
				throw e;
			} catch (WufiException e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
		// skip the rest of the element, the data comes from the file itself
		while (reader.hasNext()) {
			// Only the end tag matters here; everything inside the element is discarded.
			switch (reader.next()) {
				case END_ELEMENT:
					if (Objects.equals(endElement, reader.getLocalName())) {
						logger.debug("done reading {}", endElement);
						return;
					}
					break;
			}
		}
	}

	/**
	 * Both saveSeries overrides do nothing, since this section has no series to store.
	 */
	@Override
	protected Element saveSeries(ISeries series, Element element, Document doc) {
		// no-op
		return null;
	}

	@Override
	protected void saveSeries(ISeries series, XMLStreamWriter writer) throws XMLStreamException {
		// no-op
	}

	/**
	 * Reads one material from a DOM element using a fixed set of attribute names. A table is the
	 * first descendant with that tag; the y-direction tables are read only for 2D data, matching
	 * what saveMaterialToWriter writes.
	 */
	private Map<String, Object> loadMaterial(Element element, boolean is1D) {
		Map<String, Object> material = new HashMap<>();
		NamedNodeMap nnm = element.getAttributes();
		material.put("name", nnm.getNamedItem("name").getNodeValue());
		material.put("color", getColor(nnm.getNamedItem("color")));
		material.put("rho", getFloat(nnm.getNamedItem("rho")));
		material.put("w95", getFloat(nnm.getNamedItem("w95")));
		material.put("cap", getFloat(nnm.getNamedItem("cap")));
		material.put("dlamx", getFloat(nnm.getNamedItem("dlamx")));
		material.put("dlamy", getFloat(nnm.getNamedItem("dlamy")));
		material.put("zulmd", getFloat(nnm.getNamedItem("zulmd")));
		material.put("por", getFloat(nnm.getNamedItem("por")));
		material.put("wf", getFloat(nnm.getNamedItem("wf")));
		material.put("wmax", getFloat(nnm.getNamedItem("wmax")));
		material.put("tetai", getFloat(nnm.getNamedItem("tetai")));
		material.put("rhi", getFloat(nnm.getNamedItem("rhi")));
		NodeList nl = element.getElementsByTagName("bltabx");
		float[][] array = loadTwoDimArrayFloat((Element) nl.item(0));
		material.put("bltabx", array);
		nl = element.getElementsByTagName("bmytabx");
		array = loadTwoDimArrayFloat((Element) nl.item(0));
		material.put("bmytabx", array);
		nl = element.getElementsByTagName("sortab");
		array = loadTwoDimArrayFloat((Element) nl.item(0));
		material.put("sortab", array);
		nl = element.getElementsByTagName("fktabsx");
		array = loadTwoDimArrayFloat((Element) nl.item(0));
		material.put("fktabsx", array);
		nl = element.getElementsByTagName("fktabrx");
		array = loadTwoDimArrayFloat((Element) nl.item(0));
		material.put("fktabrx", array);
		if (!is1D) {
			nl = element.getElementsByTagName("bltaby");
			array = loadTwoDimArrayFloat((Element) nl.item(0));
			material.put("bltaby", array);
			nl = element.getElementsByTagName("bmytaby");
			array = loadTwoDimArrayFloat((Element) nl.item(0));
			material.put("bmytaby", array);
			nl = element.getElementsByTagName("fktabsy");
			array = loadTwoDimArrayFloat((Element) nl.item(0));
			material.put("fktabsy", array);
			nl = element.getElementsByTagName("fktabry");
			array = loadTwoDimArrayFloat((Element) nl.item(0));
			material.put("fktabry", array);
		}

		return material;
	}

	/**
	 * Streaming counterpart of the DOM reader. It keeps every attribute it finds, known or not,
	 * and accepts any of the nine table names that are present. A 1D material simply has no y
	 * tables, because the writer leaves them out.
	 */
	private Map<String, Object> loadMaterial(XMLStreamReader reader, boolean is1D, String endElement)
			throws XMLStreamException {
		Map<String, Object> material = new HashMap<>();
		// Attributes must be read now, while the reader is still on the material start tag; the
		// loop below moves it away.
		for (XMLUtil.Attribute attribute : readAttributes(reader).values()) {
			String localName = attribute.getName();
			String localValue = attribute.getValue();
			Object value;
			switch (localName) {
				case "name":
					value = localValue;
					break;
				case "color":
					value = getColor(localValue);
					break;
				case "rho":
				case "w95":
				case "cap":
				case "dlamx":
				case "dlamy":
				case "zulmd":
				case "por":
				case "wf":
				case "wmax":
				case "tetai":
				case "rhi":
					value = getFloat(localValue);
					break;
				default:
					// Unknown attributes are still stored as raw strings, so the map may hold keys
					// beyond the known set.
					value = localValue;
					logger.warn("found unused attribute '{}' in {}", localName, endElement);
					break;
			}
			material.put(localName, value);
		}

		XMLLoop: while (reader.hasNext()) {
			switch (reader.next()) {
				case START_ELEMENT:
					String localName = reader.getLocalName();
					switch (localName) {
						case "bltabx":
						case "bmytabx":
						case "sortab":
						case "fktabsx":
						case "fktabrx":
						case "bltaby":
						case "bmytaby":
						case "fktabsy":
						case "fktabry":
							// Each table reader consumes events up to its own end tag, so this
							// loop continues with the material's next child.
							float[][] array = loadTwoDimArrayFloat(reader, localName);
							material.put(localName, array);
							break;
						default:
							logger.debug("found unused attribute '{}' in {}", localName, endElement);
							break;
					}
					break;
				case END_ELEMENT:
					if (Objects.equals(endElement, reader.getLocalName())) {
						logger.debug("done reading {}", endElement);
						break XMLLoop;
					}
					break;
			}

		}
		return material;
	}

	/**
	 * Takes values from every row descendant in document order; the index attribute is ignored, so
	 * order alone sets the position.
	 */
	private List<Float> loadList(Element element) {
		NodeList nl = element.getElementsByTagName("row");
		List<Float> list = new ArrayList<>(nl.getLength());
		for (int i = 0; i < nl.getLength(); i++) {
			Element row = (Element) nl.item(i);
			NamedNodeMap nnm = row.getAttributes();
			list.add(getFloat(nnm.getNamedItem("value")));
		}
		return list;
	}

	/**
	 * Example: rows with values 1.5 and 2.0 give [1.5, 2.0], whatever their index attributes say.
	 */
	private List<Float> loadList(XMLStreamReader reader, String endElement) throws XMLStreamException {
		List<Float> list = new ArrayList<>();
		XMLLoop: while (reader.hasNext()) {
			switch (reader.next()) {
				case START_ELEMENT:
					String localName = reader.getLocalName();
					switch (localName) {
						case "row":
							list.add(getFloat(reader.getAttributeValue(null, "value")));
							break;
						default:
							logger.warn("found unused attribute '{}' in {}", localName, endElement);
							break;
					}
					break;
				case END_ELEMENT:
					if (Objects.equals(endElement, reader.getLocalName())) {
						logger.debug("done reading {}", endElement);
						break XMLLoop;
					}
					break;
			}

		}
		return list;
	}

	/**
	 * Reads a row/col table into an array sized by the declared x and y attributes. A row tag sets
	 * the current first index, and each col writes one cell at the second index. Cells never
	 * written stay 0.
	 */
	private float[][] loadTwoDimArrayFloat(XMLStreamReader reader, String endElement) throws XMLStreamException {
		int xLength = getInteger(reader.getAttributeValue(null, "x"));
		int yLength = getInteger(reader.getAttributeValue(null, "y"));
		// Negative sizes are rejected before allocation, since new float[-1][...] would throw
		// NegativeArraySizeException without a file location.
		checkSize(xLength, reader);
		checkSize(yLength, reader);
		float[][] array = new float[xLength][yLength];
		// A col that comes before any row is stored in row 0.
		int x = 0;
		XMLLoop: while (reader.hasNext()) {
			switch (reader.next()) {
				case START_ELEMENT:
					String localName = reader.getLocalName();
					switch (localName) {
						case "row":
							x = getInteger(reader.getAttributeValue(null, "index"));
							break;
						case "col":
							int y = getInteger(reader.getAttributeValue(null, "index"));
							// Both indices are checked before writing. Example: x="2" y="3", then
							// row index 1 and col index 2 value 5.0, sets array[1][2] to 5.0,
							// while col index 3 fails with "index 3 out of range [0, 3)".
							checkIndex(x, xLength, reader);
							checkIndex(y, yLength, reader);
							array[x][y] = getFloat(reader.getAttributeValue(null, "value"));
							break;
						default:
							logger.warn("found unused attribute '{}' in {}", localName, endElement);
							break;
					}
					break;
				case END_ELEMENT:
					if (Objects.equals(endElement, reader.getLocalName())) {
						logger.debug("done reading {}", endElement);
						break XMLLoop;
					}
					break;
			}

		}
		return array;
	}

	/**
	 * DOM version. Negative sizes are clamped to 0, rows and cols are taken by position, not by
	 * their index attributes, and entries beyond the declared sizes are ignored.
	 */
	private float[][] loadTwoDimArrayFloat(Element element) {
		NamedNodeMap nnm = element.getAttributes();
		int x = getInteger(nnm.getNamedItem("x"));
		int y = getInteger(nnm.getNamedItem("y"));
		float[][] array = new float[Math.max(x, 0)][Math.max(y, 0)];
		NodeList rows = element.getElementsByTagName("row");
		for (int i = 0; i < rows.getLength() && i < x; i++) {
			Element row = (Element) rows.item(i);
			NodeList cols = row.getElementsByTagName("col");
			for (int j = 0; j < cols.getLength() && j < y; j++) {
				Element col = (Element) cols.item(j);
				NamedNodeMap attributes = col.getAttributes();
				array[i][j] = getFloat(attributes.getNamedItem("value"));
			}
		}
		return array;
	}

	/**
	 * Same as the float DOM reader, but each cell value goes through getInteger.
	 */
	private int[][] loadTwoDimArrayInt(Element element) {
		NamedNodeMap nnm = element.getAttributes();
		int x = getInteger(nnm.getNamedItem("x"));
		int y = getInteger(nnm.getNamedItem("y"));
		int[][] array = new int[Math.max(x, 0)][Math.max(y, 0)];
		NodeList rows = element.getElementsByTagName("row");
		for (int i = 0; i < rows.getLength() && i < x; i++) {
			Element row = (Element) rows.item(i);
			NodeList cols = row.getElementsByTagName("col");
			for (int j = 0; j < cols.getLength() && j < y; j++) {
				Element col = (Element) cols.item(j);
				NamedNodeMap attributes = col.getAttributes();
				array[i][j] = getInteger(attributes.getNamedItem("value"));
			}
		}
		return array;
	}

	/**
	 * Same bounds and default rules as the float streaming reader. Only cell positions are
	 * checked, not the stored values, so an index of -1 written by saveFileToWriter loads
	 * unchanged.
	 */
	private int[][] loadTwoDimArrayInt(XMLStreamReader reader, String endElement) throws XMLStreamException {
		int xLength = getInteger(reader.getAttributeValue(null, "x"));
		int yLength = getInteger(reader.getAttributeValue(null, "y"));
		checkSize(xLength, reader);
		checkSize(yLength, reader);
		int[][] array = new int[xLength][yLength];
		int x = 0;
		XMLLoop: while (reader.hasNext()) {
			switch (reader.next()) {
				case START_ELEMENT:
					String localName = reader.getLocalName();
					switch (localName) {
						case "row":
							x = getInteger(reader.getAttributeValue(null, "index"));
							break;
						case "col":
							int y = getInteger(reader.getAttributeValue(null, "index"));
							checkIndex(x, xLength, reader);
							checkIndex(y, yLength, reader);
							array[x][y] = getInteger(reader.getAttributeValue(null, "value"));
							break;
						default:
							logger.warn("found unused attribute '{}' in {}", localName, endElement);
							break;
					}
					break;
				case END_ELEMENT:
					if (Objects.equals(endElement, reader.getLocalName())) {
						logger.debug("done reading {}", endElement);
						break XMLLoop;
					}
					break;
			}

		}
		return array;
	}

	/**
	 * Attaches the reader's location so a bad size points to its place in the file.
	 */
	private static void checkSize(int size, XMLStreamReader reader) throws XMLStreamException {
		if (size < 0) {
			throw new XMLStreamException("invalid array size " + size, reader.getLocation());
		}
	}

	/**
	 * The range is half-open: 0 is valid, length is not.
	 */
	private static void checkIndex(int index, int length, XMLStreamReader reader) throws XMLStreamException {
		if (index < 0 || index >= length) {
			throw new XMLStreamException("index " + index + " out of range [0, " + length + ")",
					reader.getLocation());
		}
	}

	@Override
	protected void saveXML2(XMLStreamWriter writer) throws XMLStreamException {
		// Writes one resultfile element per loaded file, in list order; loadXML2 reads them back
		// in the same order.
		for (IWufiData data : this.data) {
			writer.writeStartElement("resultfile");
			saveFileToWriter(data, writer);
			writer.writeEndElement();
		}
	}

	/**
	 * Attributes are written first because an XMLStreamWriter accepts attributes only right after
	 * a start tag, before any child element.
	 */
	private void saveFileToWriter(IWufiData data, XMLStreamWriter writer) throws XMLStreamException {
		boolean is1D = data.is1D();
		writer.writeAttribute("name", data.getName());
		if (is1D) {
			writer.writeAttribute("is1D", String.valueOf(data.is1D()));
		}
		// Stored relative to the project file so loadFile can resolve it with makeAbsolute against
		// the same base.
		String relativePath = FileUtil.makeRelative(file.toPath(), data.getFile().toPath());
		writer.writeAttribute("filename", relativePath);
		List<IMaterial> materials = data.getMaterials();
		for (IMaterial material : materials) {
			writer.writeStartElement("material");
			saveMaterialToWriter(material, writer, is1D);
			writer.writeEndElement();
		}
		IGrid grid = data.getGrid();
		writer.writeStartElement("layoutx");
		saveListToWriter(grid.getGridLayoutX(), writer);
		writer.writeEndElement();
		writer.writeStartElement("layouty");
		saveListToWriter(grid.getGridLayoutY(), writer);
		writer.writeEndElement();
		// Each cell holds its material's position in the materials list, found with indexOf
		// (equals-based). A material that is not in the list gives -1.
		int[][] matArrayY = new int[grid.getSizeX()][grid.getSizeY()];
		for (int i = 0; i < grid.getSizeX(); i++) {
			for (int j = 0; j < grid.getSizeY(); j++) {
				IMaterial mat = grid.getGridElement(i, j).getMaterial();
				matArrayY[i][j] = materials.indexOf(mat);
			}
		}
		writer.writeStartElement("materialToGrid");
		saveTwoDimArrayToWriter(matArrayY, writer);
		writer.writeEndElement();
	}

	/**
	 * All scalar attributes come before the table child elements, as StAX requires. The
	 * y-direction tables are written only for 2D data.
	 */
	private void saveMaterialToWriter(IMaterial material, XMLStreamWriter writer, boolean is1D)
			throws XMLStreamException {
		writer.writeAttribute("name", material.getName());
		// Color is stored as the single integer returned by getRGB.
		writer.writeAttribute("color", String.valueOf(material.getColor().getRGB()));
		writer.writeAttribute("rho", String.valueOf(material.getRho()));
		writer.writeAttribute("w95", String.valueOf(material.getW95()));
		writer.writeAttribute("cap", String.valueOf(material.getCap()));
		writer.writeAttribute("dlamx", String.valueOf(material.getDlamx()));
		writer.writeAttribute("dlamy", String.valueOf(material.getDlamy()));
		writer.writeAttribute("zulmd", String.valueOf(material.getZulmd()));
		writer.writeAttribute("por", String.valueOf(material.getPor()));
		writer.writeAttribute("wf", String.valueOf(material.getWf()));
		writer.writeAttribute("wmax", String.valueOf(material.getWmax()));
		writer.writeAttribute("tetai", String.valueOf(material.getTetai()));
		writer.writeAttribute("rhi", String.valueOf(material.getRhi()));
		writer.writeStartElement("bltabx");
		saveTwoDimArrayToWriter(material.getBltabx(), writer);
		writer.writeEndElement();
		writer.writeStartElement("bmytabx");
		saveTwoDimArrayToWriter(material.getBmytabx(), writer);
		writer.writeEndElement();
		writer.writeStartElement("sortab");
		saveTwoDimArrayToWriter(material.getSortab(), writer);
		writer.writeEndElement();
		writer.writeStartElement("fktabsx");
		saveTwoDimArrayToWriter(material.getFktabsx(), writer);
		writer.writeEndElement();
		writer.writeStartElement("fktabrx");
		saveTwoDimArrayToWriter(material.getFktabrx(), writer);
		writer.writeEndElement();
		if (!is1D) {
			writer.writeStartElement("bltaby");
			saveTwoDimArrayToWriter(material.getBltaby(), writer);
			writer.writeEndElement();
			writer.writeStartElement("bmytaby");
			saveTwoDimArrayToWriter(material.getBmytaby(), writer);
			writer.writeEndElement();
			writer.writeStartElement("fktabsy");
			saveTwoDimArrayToWriter(material.getFktabsy(), writer);
			writer.writeEndElement();
			writer.writeStartElement("fktabry");
			saveTwoDimArrayToWriter(material.getFktabry(), writer);
			writer.writeEndElement();
		}
	}

	/**
	 * The index attribute is written for readability; both loadList variants rely only on the
	 * order of rows.
	 */
	private void saveListToWriter(List<Float> array, XMLStreamWriter writer) throws XMLStreamException {
		for (int i = 0; i < array.size(); i++) {
			float v = array.get(i);
			writer.writeStartElement("row");
			writer.writeAttribute("index", String.valueOf(i));
			writer.writeAttribute("value", String.valueOf(v));
			writer.writeEndElement();
		}
	}

	/**
	 * y is the length of the longest row, so ragged input loads back as a rectangle. Example: rows
	 * of lengths 2 and 3 give x="2" y="3", and the first row's third cell loads as 0.
	 */
	private void saveTwoDimArrayToWriter(float[][] array, XMLStreamWriter writer) throws XMLStreamException {
		writer.writeAttribute("x", String.valueOf(array.length));
		// Rows are scanned once before any child is written, because y must be set while
		// attributes are still allowed.
		int yMaxLength = 0;
		for (float[] val : array) {
			yMaxLength = Math.max(yMaxLength, val.length);
		}
		writer.writeAttribute("y", String.valueOf(yMaxLength));
		for (int i = 0; i < array.length; i++) {
			float[] values = array[i];
			writer.writeStartElement("row");
			writer.writeAttribute("index", String.valueOf(i));
			for (int j = 0; j < values.length; j++) {
				float v = values[j];
				writer.writeStartElement("col");
				writer.writeAttribute("index", String.valueOf(j));
				writer.writeAttribute("value", String.valueOf(v));
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	}

	/**
	 * Int version with the same x/y rule as the float writer.
	 */
	private void saveTwoDimArrayToWriter(int[][] array, XMLStreamWriter writer) throws XMLStreamException {
		writer.writeAttribute("x", String.valueOf(array.length));
		int yMaxLength = 0;
		for (int[] val : array) {
			yMaxLength = Math.max(yMaxLength, val.length);
		}
		writer.writeAttribute("y", String.valueOf(yMaxLength));
		for (int i = 0; i < array.length; i++) {
			int[] values = array[i];
			writer.writeStartElement("row");
			writer.writeAttribute("index", String.valueOf(i));
			for (int j = 0; j < values.length; j++) {
				float v = values[j];
				writer.writeStartElement("col");
				writer.writeAttribute("index", String.valueOf(j));
				writer.writeAttribute("value", String.valueOf(v));
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	}

	/**
	 * DOM version of the float writer. Here x and y can be set after the rows, because DOM
	 * elements accept attributes at any time; y is gathered while the rows are built.
	 */
	private void saveTwoDimArrayToElement(float[][] array, Element element, Document doc) {
		int y = 0;
		for (int i = 0; i < array.length; i++) {
			float[] floats = array[i];
			Element row = doc.createElement("row");
			row.setAttribute("index", String.valueOf(i));
			y = Math.max(y, floats.length);
			for (int j = 0; j < floats.length; j++) {
				float v = floats[j];
				Element column = doc.createElement("col");
				column.setAttribute("index", String.valueOf(j));
				column.setAttribute("value", String.valueOf(v));
				row.appendChild(column);
			}
			element.appendChild(row);
		}

		element.setAttribute("x", String.valueOf(array.length));
		element.setAttribute("y", String.valueOf(y));
	}

}
