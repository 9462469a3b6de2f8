/*
 * Converts chart pages, charts, series, axis and series option maps, number matrices and selection
 * rectangles to and from XML. Each operation exists twice: once over a DOM Document/Element tree
 * and once over a StAX writer or reader. Writing turns values into attribute text: dates become
 * epoch milliseconds, colors packed RGB ints, enums and Named objects their name, and anything
 * else its toString. Reading turns that text back into typed values through one shared
 * DecimalScientificFormat and the get* helpers. Saving runs from page to chart to axes to series;
 * the per-series step is left to subclasses through saveSeries, and createSeries supplies a shared
 * body for it. The StAX methods that read child elements consume events up to the end tag of the
 * element they were entered on, so the caller must place the reader on that element's start tag
 * and finds it on the matching end tag afterwards.
 */
package de.syvalio.graph.main.plugins.uc;

import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.util.WufiUtils;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.calculation.dt.XYDateDataItem;
import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.chart.et.Strokes;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.PersisterException;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyValueMarker;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.graph.plugins.general.gridselection.core.et.AverageMode;
import de.syvalio.graph.plugins.isoline.core.isoline.dt.IsoLineModules;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.util.Named;

import java.awt.Color;
import java.awt.Stroke;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.xy.XYDataItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract holder for the shared XML conversion logic. A concrete subclass must implement both
 * saveSeries variants, and the list passed to the constructor is what getType searches when maps
 * are loaded.
 */
public abstract class XMLUtil {
    private static final Logger logger = LoggerFactory.getLogger(XMLUtil.class);
    /**
     * Separator for list text such as "[1.0, 2.0]", the form a List's toString gives and
     * mapToElement writes. getDoubleCollection splits on it after removing the brackets, so each
     * item must be followed by exactly a comma and one space.
     */
    private static final Pattern PATTERN_COMMA = Pattern.compile(", ");

    /**
     * Shared by every instance: it formats matrix cells in arrayToElement and parses all numeric
     * text in parse, so written and read numbers go through the same format.
     */
    private static final NumberFormat NUMBER_FORMAT = new DecimalScientificFormat();
    /**
     * Returned by the StAX elementToArray when no properties element appears before the container
     * or stream ends. Because it has zero rows, any col element read while it is the result fails
     * with an index error.
     */
    private static final Number[][] EMPTY_RESULT = new Number[0][0];

    /**
     * Root list of the type tree, searched depth-first by getType when a "type" attribute is
     * loaded.
     */
    private final List<IType> types;

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it change what
     * getType finds.
     */
    public XMLUtil(final List<IType> types) {
        this.types = types;
    }

    /**
     * Reads a DOM element's attributes into a fresh map; the private overload holds the axis and
     * non-axis rules.
     */
    protected final Map<String, Object> loadMap(final Element element) {
        return loadMap(element, new HashMap<>());
    }

    /**
     * Reads the attributes of the StAX element the reader is currently on into a fresh map; the
     * reader is not advanced.
     */
    protected final Map<String, Object> loadMap(final XMLStreamReader reader) throws XMLStreamException {
        return loadMap(reader, new HashMap<>());
    }

    /**
     * Fills options from the current start tag and returns the same map, so entries already
     * present, such as defaults, stay unless an attribute overwrites them. An "axis" attribute
     * switches to axis parsing, where the attribute list is scanned only for autoscale, markers
     * and label and all other names are ignored. Without it, each attribute is stored under its
     * own name, converted according to that name or otherwise kept as text.
     */
    private final Map<String, Object> loadMap(final XMLStreamReader reader, final Map<String, Object> options)
            throws XMLStreamException {
        final String axis = reader.getAttributeValue(null, "axis");
        if (axis != null) {
            options.put("axis", axis);
            // Only attributes that actually exist are looped over, so an axis element without
            // autoscale, markers or label leaves those keys absent or at their prior value.
            final Map<String, Attribute> attributes = readAttributes(reader);
            for (final Attribute attribute : attributes.values()) {
                final String name = attribute.getName();
                final String value = attribute.getValue();
                switch (name) {
                    case "autoscale" -> options.put(name, getBoolean(value));
                    case "markers" -> options.put(name, getDoubleCollection(value));
                    case "label" -> options.put(name, value);
                }
            }
            // The type-specific attributes below are read by name whether present or not, unlike
            // the loop above.
            if (Objects.equals("DateAxis", axis)) {
                options.put("datastart", getDate(reader.getAttributeValue(null, "datastart")));
                options.put("dataend", getDate(reader.getAttributeValue(null, "dataend")));
                options.put("dateformat", reader.getAttributeValue(null, "dateformat"));
                options.put("enddate", getDate(reader.getAttributeValue(null, "enddate")));
                options.put("startdate", getDate(reader.getAttributeValue(null, "startdate")));
                options.put("tickcount", getInteger(reader.getAttributeValue(null, "tickcount")));

                // tickunit holds either a constant name such as "DateTickUnitType.DAY", which
                // getDateTickUnitType maps to the enum, or plain number text. Only when the name
                // lookup yields null is the text parsed as an int, so "7" is stored as Integer 7.
                final String tickunit = reader.getAttributeValue(null, "tickunit");
                Object unit = getDateTickUnitType(tickunit);
                if (unit == null) {
                    unit = getInteger(tickunit);
                }
                options.put("tickunit", unit);
            } else if (Objects.equals("NumberAxis", axis)) {
                options.put("datastart", getDouble(reader.getAttributeValue(null, "datastart")));
                options.put("dataend", getDouble(reader.getAttributeValue(null, "dataend")));
                options.put("start", getDouble(reader.getAttributeValue(null, "start")));
                options.put("end", getDouble(reader.getAttributeValue(null, "end")));
                options.put("ticksize", getDouble(reader.getAttributeValue(null, "ticksize")));
            }
        } else {
            // Non-axis elements such as series: every attribute is kept, converted according to
            // its name.
            final Map<String, Attribute> attributes = readAttributes(reader);
            for (final Attribute attribute : attributes.values()) {
                final String key = attribute.getName();
                final String value = attribute.getValue();
                switch (key) {
                    // Color keys hold a packed RGB int and date keys epoch milliseconds, matching
                    // what mapToElement writes.
                    case "color", "color.start", "color.mid", "color.end" -> options.put(key, getColor(value));
                    case "startdate", "enddate", "date" -> options.put(key, getDate(value));
                    case "module" -> options.put(key, getModules(value));
                    case "restype", "restypex", "restypey" -> options.put(key, getResType(value));
                    // A name found nowhere in the type tree stores null under "type", replacing
                    // any default there.
                    case "type" -> {
                        final IType t = getType(value, types);
                        options.put("type", t);
                    }
                    case "withlim", "drawgrid" -> options.put(key, getBoolean(value));
                    case "contlevels" -> options.put(key, getInteger(value));
                    case "markers" -> options.put(key, getDoubleCollection(value));
                    case "limitingFunction" -> options.put(key, LimitingFunction.parse(value));
                    case "averageMode" -> options.put(key, AverageMode.parse(value));
                    // Keys not listed are stored as the raw attribute string.
                    default -> options.put(key, value);
                }
            }
        }
        return options;
    }

    /**
     * DOM twin of the StAX overload with the same key rules, except that on axis elements
     * autoscale and label are read unconditionally. Because getNamedItem returns null for a
     * missing attribute, an axis element must carry both, and a DateAxis must also carry
     * dateformat.
     */
    private final Map<String, Object> loadMap(final Element element, final Map<String, Object> options) {
        final NamedNodeMap nnm = element.getAttributes();
        final Node n = nnm.getNamedItem("axis");
        if (n != null) {
            final String a = n.getNodeValue();
            options.put("axis", a);
            final Boolean autoScale = getBoolean(nnm.getNamedItem("autoscale"));
            options.put("autoscale", autoScale);
            options.put("label", nnm.getNamedItem("label").getNodeValue());

            // Markers stay optional here: the key is set only when the attribute exists.
            final Node markers = nnm.getNamedItem("markers");
            if (markers != null) {
                options.put("markers", getDoubleCollection(markers));
            }

            if (Objects.equals("DateAxis", a)) {
                options.put("datastart", getDate(nnm.getNamedItem("datastart")));
                options.put("dataend", getDate(nnm.getNamedItem("dataend")));
                options.put("dateformat", nnm.getNamedItem("dateformat").getNodeValue());
                options.put("enddate", getDate(nnm.getNamedItem("enddate")));
                options.put("startdate", getDate(nnm.getNamedItem("startdate")));
                options.put("tickcount", getInteger(nnm.getNamedItem("tickcount")));

                final Node node = nnm.getNamedItem("tickunit");
                Object unit = getDateTickUnitType(node);
                if (unit == null) {
                    unit = getInteger(node);
                }
                options.put("tickunit", unit);
            } else if (Objects.equals("NumberAxis", a)) {
                options.put("datastart", getDouble(nnm.getNamedItem("datastart")));
                options.put("dataend", getDouble(nnm.getNamedItem("dataend")));
                options.put("start", getDouble(nnm.getNamedItem("start")));
                options.put("end", getDouble(nnm.getNamedItem("end")));
                options.put("ticksize", getDouble(nnm.getNamedItem("ticksize")));
            }
        } else { // not axis
            // Walks attributes by index and fetches each one again by its name, so every branch
            // receives a non-null node.
            for (int i = 0; i < nnm.getLength(); i++) {
                final String key = nnm.item(i).getNodeName();
                final Node node = nnm.getNamedItem(key);
                switch (key) {
                    case "color", "color.start", "color.mid", "color.end" -> options.put(key, getColor(node));
                    case "startdate", "enddate", "date" -> options.put(key, getDate(node));
                    case "module" -> options.put(key, getModules(node.getNodeValue()));
                    case "restype", "restypex", "restypey" -> options.put(key, getResType(node.getNodeValue()));
                    case "type" -> {
                        final String s = node.getNodeValue();
                        final IType t = getType(s, types);
                        options.put("type", t);
                    }
                    case "withlim", "drawgrid" -> options.put(key, getBoolean(node));
                    case "contlevels" -> options.put(key, getInteger(nnm.getNamedItem(key)));
                    case "markers" -> options.put(key, getDoubleCollection(node));
                    case "limitingFunction" -> options.put(key, LimitingFunction.parse(node.getNodeValue()));
                    case "averageMode" -> options.put(key, AverageMode.parse(node.getNodeValue()));
                    default -> options.put(key, node.getNodeValue());
                }
            }
        }
        return options;
    }

    /**
     * Writes a rectangular matrix as one properties element followed by one row element per outer
     * entry, each with ny col children, all appended directly to toappend. A 2x3 matrix of Doubles
     * gives properties nx=2 ny=3 class=double, then two rows of three cols each.
     */
    protected void arrayToElement(final Number[][] values, final Element toappend, final Document doc) {
        final int nx = values.length;
        // An empty matrix, or one whose first row is empty, writes nothing at all, not even
        // properties.
        if (nx <= 0) {
            return;
        }

        final int ny = values[0].length;
        if (ny <= 0) {
            return;
        }

        final Element properties = doc.createElement("properties");
        properties.setAttribute("nx", String.valueOf(nx));
        properties.setAttribute("ny", String.valueOf(ny));

        // The class attribute is taken from cell [0][0] alone. Types other than Double, Float and
        // Integer are marked "not supported". On load, the DOM reader answers that mark with an
        // all-null matrix and the StAX reader with an exception.
        final String s;
        final Number n = values[0][0];
        if (n instanceof Double) {
            s = "double";
        } else if (n instanceof Float) {
            s = "float";
        } else if (n instanceof Integer) {
            s = "integer";
        } else {
            s = "not supported";
        }
        properties.setAttribute("class", s);
        toappend.appendChild(properties);

        // Every row is written with the ny columns of the first row, so a shorter later row raises
        // an index error and a longer one is cut to ny.
        for (final Number[] value : values) {
            final Element row = doc.createElement("row");
            for (int j = 0; j < ny; j++) {
                final Element col = doc.createElement("col");
                col.setTextContent(NUMBER_FORMAT.format(value[j]));
                row.appendChild(col);
            }
            toappend.appendChild(row);
        }
    }

    /**
     * StAX twin of the DOM writer, emitting the same properties, row and col layout into the
     * currently open element.
     */
    protected void arrayToElement(final Number[][] values, final XMLStreamWriter writer) throws XMLStreamException {
        final int nx = values.length;
        if (nx <= 0) {
            return;
        }

        final int ny = values[0].length;
        if (ny <= 0) {
            return;
        }

        // properties is closed at once, so the rows follow as its siblings, not as its children.
        writer.writeStartElement("properties");
        writer.writeAttribute("nx", String.valueOf(nx));
        writer.writeAttribute("ny", String.valueOf(ny));

        final String s;
        final Number n = values[0][0];
        if (n instanceof Double) {
            s = "double";
        } else if (n instanceof Float) {
            s = "float";
        } else if (n instanceof Integer) {
            s = "integer";
        } else {
            s = "not supported";
        }
        writer.writeAttribute("class", s);
        writer.writeEndElement();

        for (final Number[] value : values) {
            writer.writeStartElement("row");
            for (int j = 0; j < ny; j++) {
                writer.writeStartElement("col");
                writer.writeCharacters(NUMBER_FORMAT.format(value[j]));
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }
    }

    /**
     * Rebuilds a matrix written by arrayToElement. Exactly one properties element must exist
     * anywhere below toload, else an IllegalArgumentException with a translated message is thrown.
     * nx and ny size the result, and each col's text goes through getNumber, so the Number
     * subclass stored depends on the format, not on the class attribute.
     */
    protected Number[][] elementToArray(final Element toload) {
        final NodeList nl = toload.getElementsByTagName("properties");
        if (nl.getLength() != 1) {
            throw new IllegalArgumentException(Translator.translate("error.xmlutils.eToA"));
        }

        final Element properties = (Element) nl.item(0);
        final int nx = Integer.parseInt(properties.getAttribute("nx"));
        final int ny = Integer.parseInt(properties.getAttribute("ny"));

        final Number[][] result = new Number[nx][ny];
        final String c = properties.getAttribute("class");
        // An unknown class value skips filling and returns an nx by ny matrix of nulls instead of
        // failing.
        switch (c) {
            case "double", "float", "integer" -> {
                // Rows and cols are found among all descendants in document order. More rows than
                // nx or more cols than ny raise an index error, while fewer leave null cells.
                final NodeList rows = toload.getElementsByTagName("row");
                for (int i = 0; i < rows.getLength(); i++) {
                    final Element row = (Element) rows.item(i);
                    final NodeList cols = row.getElementsByTagName("col");
                    for (int j = 0; j < cols.getLength(); j++) {
                        final Element col = (Element) cols.item(j);
                        final String s = col.getTextContent();
                        result[i][j] = getNumber(s);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Streams the matrix inside endElement, whose start tag the reader must be on. rowCounter
     * starts at -1 so the first row becomes 0, and each row resets colCounter to 0. For properties
     * nx=2 ny=2 followed by two rows of two cols, the cells fill [0][0], [0][1], [1][0] and
     * [1][1]. The method returns on the end tag named endElement.
     */
    protected Number[][] elementToArray(final XMLStreamReader reader, final String endElement)
            throws XMLStreamException {
        Number[][] result = EMPTY_RESULT;
        int rowCounter = -1;
        int colCounter = -1;
        while (reader.hasNext()) {
            switch (reader.next()) {
                case XMLStreamReader.START_ELEMENT -> {
                    final String key = reader.getLocalName();
                    switch (key) {
                        case "properties" -> {
                            final int nx = Integer.parseInt(reader.getAttributeValue(null, "nx"));
                            final int ny = Integer.parseInt(reader.getAttributeValue(null, "ny"));
                            result = new Number[nx][ny];
                            final String clzz = reader.getAttributeValue(null, "class");
                            // Here an unsupported class fails at once, unlike the DOM reader,
                            // which returns nulls.
                            switch (clzz) {
                                case "double", "float", "integer" -> {
                                }
                                default -> throw new IllegalArgumentException(
                                        Translator.translate("error.xmlutils.eToA"));
                            }
                        }
                        case "row" -> {
                            rowCounter++;
                            colCounter = 0;
                        }
                        // A col before any row indexes row -1, and a col before properties indexes
                        // the empty result; both raise an index error.
                        case "col" -> result[rowCounter][colCounter++] = getNumber(reader.getElementText());
                        default -> logger.warn("found unused attribute '{}' in {}", key, endElement);
                    }
                }
                // End tags of row, col or properties do not stop the loop; only the end tag named
                // endElement does.
                case XMLStreamReader.END_ELEMENT -> {
                    if (Objects.equals(endElement, reader.getLocalName())) {
                        logger.debug("done reading {}", endElement);
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Dates are stored as epoch milliseconds. The text "NaN" parses to NaN, whose longValue is 0,
     * so it becomes the epoch start.
     */
    protected Date getDate(final Node n) {
        return new Date(getLong(n));
    }

    protected Date getDate(final String parse) {
        return new Date(getLong(parse));
    }

    protected boolean getBoolean(final Node n) {
        return getBoolean(n.getNodeValue());
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case; any other text, including
     * null, gives false.
     */
    protected boolean getBoolean(final String parse) {
        return Boolean.valueOf(parse);
    }

    protected int getInteger(final Node n) {
        return getInteger(n.getNodeValue());
    }

    /**
     * Fractional text is truncated by intValue, so "3.9" gives 3 when the format returns a Double.
     */
    protected int getInteger(final String parse) {
        return parse(parse).intValue();
    }

    protected DateTickUnitType getDateTickUnitType(final Node n) {
        return getDateTickUnitType(n.getNodeValue());
    }

    /**
     * Expects the full text "DateTickUnitType.X". Any other string, including a bare "DAY",
     * returns null so that callers can fall back to a number.
     */
    protected DateTickUnitType getDateTickUnitType(final String parse) {
        return switch (parse) {
            case "DateTickUnitType.YEAR" -> DateTickUnitType.YEAR;
            case "DateTickUnitType.MONTH" -> DateTickUnitType.MONTH;
            case "DateTickUnitType.DAY" -> DateTickUnitType.DAY;
            case "DateTickUnitType.HOUR" -> DateTickUnitType.HOUR;
            case "DateTickUnitType.MINUTE" -> DateTickUnitType.MINUTE;
            case "DateTickUnitType.SECOND" -> DateTickUnitType.SECOND;
            case "DateTickUnitType.MILLISECOND" -> DateTickUnitType.MILLISECOND;
            default -> null;
        };
    }

    /**
     * Central text-to-Number step used by every numeric getter. "NaN" and "Infinity" are both
     * mapped to Double.NaN before the format is consulted, so positive infinity is not kept on
     * load. Any other text goes to the shared format, and its checked ParseException becomes an
     * unchecked NumberFormatException carrying the same message.
     */
    private Number parse(final String parse) {
        if (Objects.equals("NaN", parse) || Objects.equals("Infinity", parse)) {
            return Double.NaN;
        }
        try {
            return NUMBER_FORMAT.parse(parse);
        } catch (final ParseException e) {
            throw new NumberFormatException(e.getMessage());
        }
    }

    protected Number getNumber(final Node n) {
        return getNumber(n.getNodeValue());
    }

    /**
     * Returns whatever Number subclass the format produces; callers narrow it with intValue,
     * floatValue and the like.
     */
    protected Number getNumber(final String parse) {
        return parse(parse);
    }

    protected double getDouble(final Node n) {
        return getDouble(n.getNodeValue());
    }

    protected double getDouble(final String parse) {
        return parse(parse).doubleValue();
    }

    protected float getFloat(final Node n) {
        return getFloat(n.getNodeValue());
    }

    protected float getFloat(final String parse) {
        return parse(parse).floatValue();
    }

    /**
     * Colors are stored as the signed value of Color.getRGB, for example -65536 for opaque red.
     * Color(int) uses only the low 24 bits and makes the result opaque, so alpha is not restored.
     */
    protected Color getColor(final Node n) {
        return new Color(getInteger(n));
    }

    protected Color getColor(final String parse) {
        return new Color(getInteger(parse));
    }

    protected long getLong(final Node n) {
        return getLong(n.getNodeValue());
    }

    /**
     * Text such as epoch milliseconds passes through the format and then longValue, so any
     * fractional part is dropped.
     */
    protected long getLong(final String parse) {
        return parse(parse).longValue();
    }

    protected Collection<Double> getDoubleCollection(final Node n) {
        return getDoubleCollection(n.getNodeValue());
    }

    /**
     * Parses list text such as "[1.5, 2.0]". The first and last characters are dropped whatever
     * they are, leaving "1.5, 2.0", which splits on comma-space into 1.5 and 2.0. "[]" yields an
     * empty list, while text shorter than two characters makes substring throw.
     */
    protected Collection<Double> getDoubleCollection(final String parse) {
        final String split = parse.substring(1, parse.length() - 1);
        final List<Double> list = new ArrayList<>();
        if (!split.isEmpty()) {
            final String[] strings = PATTERN_COMMA.split(split);
            for (final String s : strings) {
                list.add(getDouble(s));
            }
        }
        return list;
    }

    /**
     * Writes every non-null map value as an attribute of the currently open element, in the map's
     * iteration order. Dates become epoch milliseconds, Colors their getRGB int, enums and Named
     * objects their name, and anything else its toString, so a List of Doubles becomes "[1.0,
     * 2.0]" for getDoubleCollection. Null values are skipped, so those keys come back absent or at
     * their defaults.
     */
    protected void mapToElement(final Map<String, Object> options, final XMLStreamWriter writer)
            throws XMLStreamException {
        for (final Map.Entry<String, Object> stringObjectEntry : options.entrySet()) {
            final Object o = stringObjectEntry.getValue();
            if (o instanceof Date) {
                writer.writeAttribute(stringObjectEntry.getKey(), String.valueOf(((Date) o).getTime()));
            } else if (o instanceof Color) {
                writer.writeAttribute(stringObjectEntry.getKey(), String.valueOf(((Color) o).getRGB()));
            } else if (o instanceof Enum) {
                writer.writeAttribute(stringObjectEntry.getKey(), ((Enum<?>) o).name());
            } else if (o instanceof Named) {
                writer.writeAttribute(stringObjectEntry.getKey(), ((Named) o).name());
            } else if (o != null) {
                writer.writeAttribute(stringObjectEntry.getKey(), o.toString());
            }
        }
    }

    /**
     * DOM twin of the StAX overload, with the same order of type checks.
     */
    protected void mapToElement(final Map<String, Object> options, final Element e) {
        for (final Map.Entry<String, Object> stringObjectEntry : options.entrySet()) {
            final Object o = stringObjectEntry.getValue();
            if (o instanceof Date) {
                e.setAttribute(stringObjectEntry.getKey(), String.valueOf(((Date) o).getTime()));
            } else if (o instanceof Color) {
                e.setAttribute(stringObjectEntry.getKey(), String.valueOf(((Color) o).getRGB()));
            } else if (o instanceof Enum) {
                e.setAttribute(stringObjectEntry.getKey(), ((Enum<?>) o).name());
            } else if (o instanceof Named) {
                e.setAttribute(stringObjectEntry.getKey(), ((Named) o).name());
            } else if (o != null) {
                e.setAttribute(stringObjectEntry.getKey(), o.toString());
            }
        }
    }

    /**
     * Tries OneArrayResults first and falls back to TwoArrayResults. A name valid in both resolves
     * to the first, and a name valid in neither lets the exception from the second valueOf
     * propagate.
     */
    protected IResults getResType(final String s) {
        IResults e;
        try {
            e = OneArrayResults.valueOf(s);
        } catch (final Exception ignored) {
            e = TwoArrayResults.valueOf(s);
        }
        return e;
    }

    /**
     * Tries ChartModules first, then IsoLineModules. Both loadSeries variants cast the result to
     * ChartModules, so an IsoLineModules value stored there fails with ClassCastException.
     */
    protected IModules getModules(final String s) {
        IModules e;
        try {
            e = ChartModules.valueOf(s);
        } catch (final Exception ignored) {
            e = IsoLineModules.valueOf(s);
        }
        return e;
    }

    /**
     * Depth-first search for a leaf whose getName or translate() equals s; a type with subtypes is
     * never matched itself, only searched. The first hit ends the search, and null means no match.
     * For types [A with subtypes B and C, D] and s "C", A's subtypes are searched, B fails, C
     * matches, and the outer loop then breaks with C.
     */
    protected IType getType(final String s, final List<IType> types) {
        IType result = null;
        for (final IType t : types) {
            // A failed subtree search continues with the next sibling; a hit falls through to the
            // break below.
            if (!t.getSubtypes().isEmpty()) {
                result = getType(s, t.getSubtypes());
                if (result == null) {
                    continue;
                }
            } else {
                if (t.getName().equals(s) || t.translate().equals(s)) {
                    result = t;
                }
                else {
                    continue;
                }
            }
            // Reached only after a match, since every non-matching case continues.
            break;
        }
        return result;
    }

    /**
     * Writes one empty point element per selection, with its four bounds as attributes; the set's
     * iteration order decides the element order.
     */
    protected void savePositions(final Set<Selection> positions, final XMLStreamWriter writer)
            throws XMLStreamException {
        for (final Selection point : positions) {
            writer.writeStartElement("point");
            writer.writeAttribute("xstart", String.valueOf(point.getXstart()));
            writer.writeAttribute("xend", String.valueOf(point.getXend()));
            writer.writeAttribute("ystart", String.valueOf(point.getYstart()));
            writer.writeAttribute("yend", String.valueOf(point.getYend()));
            writer.writeEndElement();
        }
    }

    /**
     * DOM twin: each point element is appended directly to toappend.
     */
    protected void savePositions(final Set<Selection> positions, final Element toappend, final Document doc) {
        for (final Selection point : positions) {
            final Element epoint = doc.createElement("point");
            epoint.setAttribute("xstart", String.valueOf(point.getXstart()));
            epoint.setAttribute("xend", String.valueOf(point.getXend()));
            epoint.setAttribute("ystart", String.valueOf(point.getYstart()));
            epoint.setAttribute("yend", String.valueOf(point.getYend()));
            toappend.appendChild(epoint);
        }
    }

    /**
     * Each chart is saved with its position in the page's list as index, and the page name is the
     * page's toString.
     */
    protected void savePage(final IPage page, final Element element, final Document doc) {
        final Element ePage = doc.createElement("page");
        ePage.setAttribute("name", page.toString());
        final List<IChart> charts = page.getCharts();
        for (int i = 0; i < charts.size(); i++) {
            final IChart chart = charts.get(i); // Daten rausholen und speichern
            saveChart(chart, i, ePage, doc);
        }
        element.appendChild(ePage);
    }

    /**
     * StAX twin: the page element is opened, filled with chart elements and closed here.
     */
    protected void savePage(final IPage page, final XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("page");
        writer.writeAttribute("name", page.toString());
        final List<IChart> charts = page.getCharts();
        for (int i = 0; i < charts.size(); i++) {
            final IChart chart = charts.get(i); // Daten rausholen und speichern
            saveChart(chart, i, writer);
        }
        writer.writeEndElement();
    }

    private void saveChart(final IChart chart, final int index, final XMLStreamWriter writer) throws XMLStreamException {
        createChartElement(chart, index, writer);
    }

    /**
     * The cast makes the varargs array hold a single null rather than be null itself;
     * writeAttributes skips either case.
     */
    protected void createChartElement(final IChart chart, final int index, final XMLStreamWriter writer) throws XMLStreamException {
        createChartElement(chart, index, writer, (Attribute) null);
    }

    /**
     * Both a null array and null entries are skipped.
     */
    private void writeAttributes(final XMLStreamWriter writer, final Attribute... attributes) throws XMLStreamException {
        if (attributes != null) {
            for (final Attribute attribute : attributes) {
                if (attribute != null) {
                    writer.writeAttribute(attribute.getName(), attribute.getValue());
                }
            }
        }
    }

    /**
     * Writes a complete chart element: extra attributes first, then name and index, then
     * domainaxis, then rangeaxes with one rangeaxis per range axis, then curves with one entry per
     * series through saveSeries. The attributes must come before any child element because StAX
     * accepts attributes only on a start tag that has no content yet.
     */
    protected final void createChartElement(final IChart chart, final int index, final XMLStreamWriter writer, final Attribute... attributes) throws XMLStreamException {
        writer.writeStartElement("chart");
        writeAttributes(writer, attributes);

        writer.writeAttribute("name", chart.getName());
        writer.writeAttribute("index", String.valueOf(index));

        // domainAxis
        writer.writeStartElement("domainaxis");
        // Domain axis options are written only if the first series' dataset has items in its first
        // series; otherwise domainaxis stays empty. Because this reads series 0, the chart must
        // have at least one series.
        if (chart.getSeries().get(0).getDataset().getItemCount(0) != 0) {
            mapToElement(chart.getDomainAxis(), writer);
        }
        writer.writeEndElement();

        // rangeAxes
        writer.writeStartElement("rangeaxes");
        // Range axis option maps are written in index order; on load, setRangeAxis matches them by
        // label, not by position.
        for (int i = 0; i < chart.getRangeAxisCount(); i++) {
            writer.writeStartElement("rangeaxis");
            mapToElement(chart.getRangeAxis(i), writer);
            writer.writeEndElement();
        }
        writer.writeEndElement();

        // series
        writer.writeStartElement("curves");
        final List<ISeries> series = chart.getSeries();
        for (final ISeries ser : series) {
            saveSeries(ser, writer);
        }
        writer.writeEndElement();

        writer.writeEndElement();
    }

    private void saveChart(final IChart chart, final int index, final Element element, final Document doc) {
        final Element eChart = createChartElement(chart, index, doc);
        element.appendChild(eChart);
    }

    /**
     * DOM twin that builds and returns the chart element without attaching it; saveChart appends
     * it.
     */
    protected Element createChartElement(final IChart chart, final int index, final Document doc) {
        final Element eChart = doc.createElement("chart");
        eChart.setAttribute("name", chart.getName());
        eChart.setAttribute("index", String.valueOf(index));

        // domainAxis
        final Element domainAxis = doc.createElement("domainaxis");
        // Same series-0 check as the StAX variant, with the same need for at least one series.
        if (chart.getSeries().get(0).getDataset().getItemCount(0) != 0) {
            mapToElement(chart.getDomainAxis(), domainAxis);
        }
        eChart.appendChild(domainAxis);

        // rangeAxes
        final Element rangeAxes = doc.createElement("rangeaxes");
        for (int i = 0; i < chart.getRangeAxisCount(); i++) {
            final Element rangAaxis = doc.createElement("rangeaxis");
            mapToElement(chart.getRangeAxis(i), rangAaxis);
            rangeAxes.appendChild(rangAaxis);
        }
        eChart.appendChild(rangeAxes);

        // series
        final List<ISeries> series = chart.getSeries();
        final Element eSeries = doc.createElement("curves");
        for (final ISeries ser : series) {
            saveSeries(ser, eSeries, doc);
        }
        eChart.appendChild(eSeries);

        return eChart;
    }

    /**
     * Must write one series into the curves element that the writer currently has open.
     */
    protected abstract void saveSeries(final ISeries series, final XMLStreamWriter writer) throws XMLStreamException;

    /**
     * Called once per series with the curves element as element; createChartElement ignores the
     * returned element.
     */
    protected abstract Element saveSeries(final ISeries series, final Element element, final Document doc);

    /**
     * Builds a series element with the options as attributes and with stroke, an optional markers
     * block and points as children, and returns it unattached.
     */
    protected Element createSeries(final ISeries series, final Document doc) {
        //ensure that the calculation finished
        try {
            // Blocks until a pending calculation has finished, so the saved options reflect its
            // result. A cancelled future is skipped because get would throw CancellationException.
            // An interrupt ends the wait without rethrowing and saving continues, and a failed
            // calculation is logged with its cause while saving also continues.
            final Future<Void> calculation = series.getCalculation();
            if (calculation != null && !calculation.isCancelled()) {
                calculation.get();
            }
        } catch (final InterruptedException e) {
            //can be ignored
        } catch (final ExecutionException e) {
            logger.error(e.getMessage(), e.getCause());
        }

        final Element eSeries = doc.createElement("series");
        mapToElement(series.getOptions(), eSeries);

        final Element stroke = doc.createElement("stroke");
        stroke.setAttribute("strokeid", String.valueOf(series.getStrokeID()));
        stroke.setAttribute("strokewidth", String.valueOf(series.getStrokeWidth()));
        eSeries.appendChild(stroke);

        // markers is written only when there are markers. Version 1 tells the loaders to read one
        // marker child each, instead of the versionless layout with a single shared values list.
        final List<MyValueMarker> markers = series.getMarkers();
        if (!markers.isEmpty()) {
            final Element markersElement = doc.createElement("markers");
            //we changed the structure: legacy vs. new
            markersElement.setAttribute("version", "1");
            for (final MyValueMarker marker : markers) {
                final Element markerElement = doc.createElement("marker");
                markerElement.setAttribute("value", String.valueOf(marker.getValue()));
                markerElement.setAttribute("title", String.valueOf(marker.getName()));
                markerElement.setAttribute("color", String.valueOf(marker.getColor().getRGB()));
                markerElement.setAttribute("strokeid", String.valueOf(marker.getStrokeID()));
                markerElement.setAttribute("strokewidth", String.valueOf(marker.getStrokeWidth()));
                markersElement.appendChild(markerElement);
            }
            eSeries.appendChild(markersElement);
        }

        // A points element is always written, even for an empty set, because the DOM loadSeries
        // requires exactly one.
        final Set<Selection> points = series.getPositions();
        final Element ePoints = doc.createElement("points");
        savePositions(points, ePoints, doc);
        eSeries.appendChild(ePoints);
        return eSeries;
    }

    /**
     * StAX twin of the DOM createSeries. It opens the series element and writes attributes,
     * stroke, markers and points, but never closes series, so the caller must write the matching
     * end tag and may add further children before it.
     */
    protected final void createSeries(final ISeries series, final XMLStreamWriter writer, final Attribute... attributes) throws XMLStreamException {
        //ensure that the calculation finished
        try {
            // Same wait as the DOM variant: a cancelled calculation is skipped, an interrupt ends
            // the wait, and a failure is only logged.
            final Future<Void> calculation = series.getCalculation();
            if (calculation != null && !calculation.isCancelled()) {
                calculation.get();
            }
        } catch (final InterruptedException e) {
            //can be ignored
        } catch (final ExecutionException e) {
            logger.error(e.getMessage(), e.getCause());
        }

        writer.writeStartElement("series");
        // Extra attributes are written before the series options.
        writeAttributes(writer, attributes);
        mapToElement(series.getOptions(), writer);

        writer.writeStartElement("stroke");
        writer.writeAttribute("strokeid", String.valueOf(series.getStrokeID()));
        writer.writeAttribute("strokewidth", String.valueOf(series.getStrokeWidth()));
        writer.writeEndElement();

        final List<MyValueMarker> markers = series.getMarkers();
        if (!markers.isEmpty()) {
            writer.writeStartElement("markers");
            //we changed the structure: legacy vs. new
            writer.writeAttribute("version", "1");
            for (final MyValueMarker marker : markers) {
                writer.writeStartElement("marker");
                writer.writeAttribute("value", String.valueOf(marker.getValue()));
                writer.writeAttribute("title", String.valueOf(marker.getName()));
                writer.writeAttribute("color", String.valueOf(marker.getColor().getRGB()));
                writer.writeAttribute("strokeid", String.valueOf(marker.getStrokeID()));
                writer.writeAttribute("strokewidth", String.valueOf(marker.getStrokeWidth()));
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }

        final Set<Selection> points = series.getPositions();
        writer.writeStartElement("points");
        savePositions(points, writer);
        writer.writeEndElement();
    }

    /**
     * Reads one series element; the reader must be on its start tag. Attributes are merged into
     * DefaultSettings.defaultSeries(), so missing ones keep their default values. The returned map
     * gets "options", then "stroke", "positions", "markers", "data", "fileName" and "seriesdata"
     * entries as their children appear. Reading stops at the series end tag; nested stroke or data
     * end tags are ignored by the loop.
     */
    protected Map<String, Object> loadSeries(final XMLStreamReader reader) throws XMLStreamException {

        final Map<String, Object> series = new HashMap<>(12);
        final Map<String, Object> options = loadMap(reader, DefaultSettings.defaultSeries());
        series.put("options", options);
        // The module must be a ChartModules value or null, else the cast throws; it also decides
        // how seriesdata values are converted.
        final ChartModules module = (ChartModules) options.get("module");
        // For XYWeightedAverage, a stored NONE limiting function is replaced by LIMIT, so such
        // series never load with NONE.
        if (module == ChartModules.XYWeightedAverage) {
            final Object limitingFunction = options.get("limitingFunction");
            if (limitingFunction == LimitingFunction.NONE) {
                options.put("limitingFunction", LimitingFunction.LIMIT);
            }
        }

        while (reader.hasNext()) {
            switch (reader.next()) {
                case XMLStreamReader.START_ELEMENT -> {
                    final String key = reader.getLocalName();
                    switch (key) {
                        // strokeid is kept as an Integer and strokewidth as a Double.
                        case "stroke" -> {
                            final Map<String, Number> strokemap = new HashMap<>(4);
                            strokemap.put("strokeid", getInteger(reader.getAttributeValue(null, "strokeid")));
                            strokemap.put("strokewidth", getDouble(reader.getAttributeValue(null, "strokewidth")));
                            series.put("stroke", strokemap);
                        }
                        case "points" -> {
                            // elementToPositions consumes events up to the points end tag, so
                            // point elements never reach this loop.
                            final Set<Selection> setPoints = elementToPositions(reader, key);
                            series.put("positions", setPoints);
                        }
                        case "markers" -> {
                            final String version = reader.getAttributeValue(null, "version");
                            final List<MyValueMarker> markers;
                            // Without version, markers uses the versionless layout: one values
                            // list plus a single title, color and stroke, expanded to one marker
                            // per value. For example, values "[1.0, 2.5]" gives two markers
                            // sharing those settings.
                            if (version == null) {
                                //Legacy format without version
                                final String legendNode = reader.getAttributeValue(null, "showlegend");
                                boolean showLegend = false;
                                if(legendNode != null) {
                                    showLegend = getBoolean(legendNode);
                                }
                                final Collection<Double> values = getDoubleCollection(reader.getAttributeValue(null, "values"));
                                final String title = reader.getAttributeValue(null, "title");
                                final Color color = getColor(reader.getAttributeValue(null, "color"));
                                final int strokeId = getNumber(reader.getAttributeValue(null, "strokeid")).intValue();
                                final float strokeWidth = getNumber(reader.getAttributeValue(null, "strokewidth")).floatValue();
                                final Stroke stroke = Strokes.getStroke(strokeId, strokeWidth);
                                markers = values.stream().map(val -> new MyValueMarker(val, color, stroke, title)).collect(Collectors.toList());
                            } else {
                                // Versioned markers are read as one marker child each, up to the
                                // markers end tag.
                                markers = loadMarkers(reader, key);
                            }
                            series.put(key, markers);
                        }
                        // Only the two attribute strings are stored; no file is read here.
                        case "data" -> {
                            series.put(key, reader.getAttributeValue(null, "file"));
                            series.put("fileName", reader.getAttributeValue(null, "fileName"));
                        }
                        // Values are converted according to module and then sorted by the items'
                        // natural order, so they load sorted whatever order the file used.
                        case "seriesdata" -> {
                            final List<Comparable> d = loadValues(reader, key, module);
                            d.sort(null);
                            series.put(key, d);
                        }
                        // Unknown elements are only logged. Their children still reach this loop
                        // and are logged too, unless they match a known name.
                        default -> logger.warn("found unused attribute '{}' in {}", key, "series");
                    }
                }
                case XMLStreamReader.END_ELEMENT -> {
                    if (Objects.equals("series", reader.getLocalName())) {
                        logger.debug("done reading {}", "series");
                        return series;
                    }
                }
            }
        }
        return series;
    }

    /**
     * Reads marker children up to the end tag named endElement. Each marker is built from its
     * title, color, value, strokeid and strokewidth attributes, with the stroke rebuilt by
     * Strokes.getStroke from id and width.
     */
    private List<MyValueMarker> loadMarkers(final XMLStreamReader reader, final String endElement) throws XMLStreamException {
        final List<MyValueMarker> markers = new ArrayList<>();
        while (reader.hasNext()) {
            switch (reader.next()) {
                case XMLStreamReader.START_ELEMENT -> {
                    final String key = reader.getLocalName();
                    switch (key) {
                        case "marker" -> {
                            final String title = reader.getAttributeValue(null, "title");
                            final Color color = getColor(reader.getAttributeValue(null, "color"));
                            final double value = getNumber(reader.getAttributeValue(null, "value")).doubleValue();
                            final int strokeId = getNumber(reader.getAttributeValue(null, "strokeid")).intValue();
                            final float strokeWidth = getNumber(reader.getAttributeValue(null, "strokewidth")).floatValue();
                            final Stroke stroke = Strokes.getStroke(strokeId, strokeWidth);
                            markers.add(new MyValueMarker(value, color, stroke, title));
                        }
                        default -> logger.warn("found unused attribute '{}' in {}", key, endElement);
                    }

                }
                case XMLStreamReader.END_ELEMENT -> {
                    if (Objects.equals(endElement, reader.getLocalName())) {
                        logger.debug("done reading {}", endElement);
                        return markers;
                    }
                }
            }
        }
        return markers;
    }

    /**
     * Collects the raw x, y and optional d strings of every value child first and converts them
     * together at the end, since converValues picks the item type from the first value.
     */
    private List<Comparable> loadValues(final XMLStreamReader reader, final String endElement, final ChartModules module) throws XMLStreamException {
        final List<Comparable> d = new ArrayList<>();
        final List<Value> values = new ArrayList<>();
        while (reader.hasNext()) {
            switch (reader.next()) {
                case XMLStreamReader.START_ELEMENT -> {
                    final String key = reader.getLocalName();
                    switch (key) {
                        case "value" -> values.add(new Value(
                                reader.getAttributeValue(null, "x"),
                                reader.getAttributeValue(null, "y"),
                                reader.getAttributeValue(null, "d")
                        ));
                        default -> logger.warn("found unused attribute '{}' in {}", key, endElement);
                    }

                }
                case XMLStreamReader.END_ELEMENT -> {
                    if (Objects.equals(endElement, reader.getLocalName())) {
                        logger.debug("done reading {}", endElement);
                        return converValues(d, values, module);
                    }
                }
            }
        }
        return converValues(d, values, module);
    }

    /**
     * Appends converted items to d and returns it. Profile and XYWeightedAverage give XY items: if
     * the first value has d, every value becomes an XYDateDataItem with d read as a long,
     * otherwise a plain XYDataItem. For example, x "1.5", y "2", d "1000" gives
     * XYDateDataItem(1.5, 2.0, 1000). The three over-time modules read x as epoch milliseconds and
     * y as the value of a TimeSeriesDataItem for the second built by WufiUtils.createJFreeSecond.
     */
    private List<Comparable> converValues(final List<Comparable> d, final List<Value> values, final ChartModules module) {

        switch (module) {
            case Profile, XYWeightedAverage -> { //XYSeries
                // The date mode is decided once, from the first value, and applied to all values.
                boolean withDate = !values.isEmpty() && values.get(0).d() != null;
                if(withDate) {
                    for(final Value value: values) {
                        ((List) d).add(new XYDateDataItem(
                                getDouble(value.x()),
                                getDouble(value.y()),
                                getLong(value.d())
                        ));
                    }
                } else {
                    for(final Value value: values) {
                        d.add(new XYDataItem(
                                getDouble(value.x()),
                                getDouble(value.y())
                        ));
                    }
                }
            }
            // Here x must hold epoch milliseconds; for example, x "60000" becomes a Date one
            // minute after the epoch before it is turned into a second.
            case FluxOverTime, FluxOverTimeAverage, WeightedAverageOverTime -> { //TimeSeries
                for(final Value value: values) {
                    final Date date = new Date(getLong(value.x()));
                    d.add(new TimeSeriesDataItem(
                            WufiUtils.createJFreeSecond(date),
                            getDouble(value.y())
                    ));
                }
            }
        }
        return d;
    }

    /**
     * DOM twin of the StAX loadSeries, with the same defaults and limiting-function rule, but it
     * reads only stroke, markers and points; data and seriesdata children are not read here. Each
     * child is looked up among all descendants of e.
     */
    protected Map<String, Object> loadSeries(final Element e) {
        final Map<String, Object> series = new HashMap<>(12);
        final Map<String, Object> options = loadMap(e, DefaultSettings.defaultSeries());

        series.put("options", options);
        final ChartModules module = (ChartModules) options.get("module");
        if (module == ChartModules.XYWeightedAverage) {
            final Object limitingFunction = options.get("limitingFunction");
            if(limitingFunction == LimitingFunction.NONE) {
                options.put("limitingFunction", LimitingFunction.LIMIT);
            }
        }

        // Exactly one stroke element is required; zero or several raise a PersisterException
        // naming "stroke".
        NodeList nl = e.getElementsByTagName("stroke");
        if (nl.getLength() != 1) {
            throw new PersisterException("stroke");
        }
        Element stroke = (Element) nl.item(0);
        Map<String, Number> strokemap = new HashMap<>(4);
        strokemap.put("strokeid", getInteger(stroke.getAttributes().getNamedItem("strokeid")));
        strokemap.put("strokewidth", getDouble(stroke.getAttributes().getNamedItem("strokewidth")));
        series.put("stroke", strokemap);

        nl = e.getElementsByTagName("markers");
        // Markers are optional: with zero or more than one markers element, none are loaded.
        if (nl.getLength() == 1) {
            final Element marker = (Element) nl.item(0);
            final NamedNodeMap markersAttributes = marker.getAttributes();
            final Node version = markersAttributes.getNamedItem("version");
            final List<MyValueMarker> markers;
            // Versionless layout: one shared title, color and stroke for every value in the values
            // list.
            if(version == null) {
                //Legacy format without version
                final Node legendNode = markersAttributes.getNamedItem("showlegend");
                boolean showLegend = false;
                if(legendNode != null) {
                    showLegend = getBoolean(legendNode);
                }
                final Collection<Double> values = getDoubleCollection(markersAttributes.getNamedItem("values"));
                final String title = markersAttributes.getNamedItem("title").getNodeValue();
                final Color color = getColor(markersAttributes.getNamedItem("color"));
                final int strokeId = getNumber(markersAttributes.getNamedItem("strokeid")).intValue();
                final float strokeWidth = getNumber(markersAttributes.getNamedItem("strokewidth")).floatValue();
                final Stroke markerStroke = Strokes.getStroke(strokeId, strokeWidth);
                markers = values.stream().map(val -> new MyValueMarker(val, color, markerStroke, title)).collect(Collectors.toList());
            } else {
                // Version 1 layout: one marker child per marker, each with its own attributes.
                final NodeList markerNode = marker.getElementsByTagName("marker");
                markers = new ArrayList<>(markerNode.getLength());
                for(int i = 0; i < markerNode.getLength(); i++) {
                    final NamedNodeMap mA = markerNode.item(i).getAttributes();
                    final String title = mA.getNamedItem("title").getNodeValue();
                    final Color color = getColor(mA.getNamedItem("color"));
                    final double value = getNumber(mA.getNamedItem("value")).doubleValue();
                    final int strokeId = getNumber(mA.getNamedItem("strokeid")).intValue();
                    final float strokeWidth = getNumber(mA.getNamedItem("strokewidth")).floatValue();
                    final Stroke markerStroke = Strokes.getStroke(strokeId, strokeWidth);
                    markers.add(new MyValueMarker(value, color, markerStroke, title));
                }
            }
            series.put("markers", markers);
        }

        nl = e.getElementsByTagName("points");
        if (nl.getLength() != 1) { // zu viele oder keine POINTs
            throw new PersisterException("positions");
        }
        final Element p = (Element) nl.item(0);
        final Set<Selection> setPoints = elementToPositions(p);
        series.put("positions", setPoints);
        return series;
    }

    /**
     * Reads point children up to the end tag named endElement and builds a Selection from each.
     * The result is a new HashSet, so its order does not follow the file.
     */
    protected Set<Selection> elementToPositions(final XMLStreamReader reader, final String endElement) throws XMLStreamException {
        final Set<Selection> positions = new HashSet<>();
        while (reader.hasNext()) {
            switch (reader.next()) {
                case XMLStreamReader.START_ELEMENT -> {
                    final String key = reader.getLocalName();
                    switch (key) {
                        case "point" -> {
                            final int xstart = getInteger(reader.getAttributeValue(null, "xstart"));
                            final int xend = getInteger(reader.getAttributeValue(null, "xend"));
                            final int ystart = getInteger(reader.getAttributeValue(null, "ystart"));
                            final int yend = getInteger(reader.getAttributeValue(null, "yend"));
                            // The constructor receives xstart, ystart, xend, yend in that order,
                            // which differs from the order in which the attributes are read.
                            positions.add(new Selection(xstart, ystart, xend, yend));
                        }
                        default -> logger.warn("found unused attribute '{}' in {}", key, endElement);
                    }
                }
                case XMLStreamReader.END_ELEMENT -> {
                    if (Objects.equals(endElement, reader.getLocalName())) {
                        logger.debug("done reading {}", endElement);
                        return positions;
                    }
                }
            }
        }
        return positions;
    }

    /**
     * DOM twin collecting every point element at any depth below toload.
     */
    protected Set<Selection> elementToPositions(final Element toload) {
        final NodeList points = toload.getElementsByTagName("point");
        // A capacity of n*4/3 lets n entries fit under the default 0.75 load factor without
        // rehashing; for 6 points it is 8, whose threshold is 6.
        final Set<Selection> positions = new HashSet<>(points.getLength() * 4 / 3);
        for (int i = 0; i < points.getLength(); i++) {
            final Element point = (Element) points.item(i);
            final NamedNodeMap nnm = point.getAttributes();
            final int xstart = getInteger(nnm.getNamedItem("xstart"));
            final int xend = getInteger(nnm.getNamedItem("xend"));
            final int ystart = getInteger(nnm.getNamedItem("ystart"));
            final int yend = getInteger(nnm.getNamedItem("yend"));
            positions.add(new Selection(xstart, ystart, xend, yend));
        }
        return positions;
    }

    /**
     * Returns the only descendant named child. Matches are counted at all depths, so a nested
     * element of the same name also makes it fail with an IllegalArgumentException.
     */
    protected Element getSingleElement(final Element e, final String child) {
        final NodeList nl = e.getElementsByTagName(child);
        if (nl.getLength() != 1) {
            throw new IllegalArgumentException(Translator.translate("error.xmlutils.singleElement"));
        }
        return (Element) nl.item(0);
    }

    /**
     * Same lookup as getSingleElement, but it returns null instead of throwing when there is not
     * exactly one match.
     */
    public Element getSingleElementSave(final Element e, final String child) {
        final NodeList nl = e.getElementsByTagName(child);
        if (nl.getLength() != 1) {
            return null;
        }
        return (Element) nl.item(0);
    }

    /**
     * For each existing range axis, replaces its options with the first loaded map whose label
     * equals the axis's current label. Axes without a match keep their options, and two missing
     * labels count as equal.
     */
    protected void setRangeAxis(final IChart chart, final Iterable<Map<String, Object>> rangeOptions) {
        for (int i = 0; i < chart.getRangeAxisCount(); i++) {
            final Map<String, Object> opt = chart.getRangeAxis(i);
            for (final Map<String, Object> opt2 : rangeOptions) {
                if (Objects.equals(opt.get("label"), opt2.get("label"))) {
                    chart.setRangeAxis(i, opt2);
                    break;
                }
            }
        }
    }

    /**
     * Collects the current start tag's attributes keyed by local name; the reader is not moved.
     * Namespaces are not part of the key, so two attributes with the same local name keep only the
     * later one.
     */
    protected Map<String, Attribute> readAttributes(final XMLStreamReader reader) throws XMLStreamException {
        final int attributeCount = reader.getAttributeCount();
        final Map<String, Attribute> map = new HashMap<>(attributeCount);
        for (int i = 0; i < attributeCount; i++) {
            final Attribute attribute = new Attribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
            map.put(attribute.getName(), attribute);
        }
        return map;
    }

    /**
     * Immutable name and value pair, used for extra attributes written by writeAttributes and for
     * attributes collected by readAttributes; equality and hash use both fields.
     */
    protected static class Attribute {

        private final String name;
        private final String value;

        public Attribute(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Attribute)) return false;
            final Attribute attribute = (Attribute) o;
            return Objects.equals(name, attribute.name) && Objects.equals(value, attribute.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, value);
        }
    }


    /**
     * Raw strings of one value element, held until converValues knows how to read them; d is null
     * when the element has no d attribute.
     */
    private static class Value {

        private final String x;
        private final String y;
        private final String d;

        public Value(final @NotNull String x, final @NotNull String y) {
            this(x, y, null);
        }

        public Value(final @NotNull String x, final @NotNull String y, final @Nullable String d) {
            this.x = x;
            this.y = y;
            this.d = d;
        }

        public @NotNull String x() {
            return x;
        }

        public @NotNull String y() {
            return y;
        }

        public @Nullable String d() {
            return d;
        }
    }
}
