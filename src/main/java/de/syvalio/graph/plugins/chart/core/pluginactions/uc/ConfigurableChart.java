/*
 * Holds the chart plugin's settings taken from the "chartplugin" config section: update modifier,
 * option order, export path, date formats, grid flags, a tree of series types, default chart
 * layouts and five chart sizes. computeConfig reads them from a Typesafe Config;
 * convertConfigSection reads an XML element into the same fields and returns them as a Config
 * built by changeConfig. Date formats and sizes also live in static state of WufiGraphChartFactory
 * and DateFormatStrings, so the matching setters push every change there. Types must be read
 * before default charts, because each chart series is found by name through getTypeForString.
 */
package de.syvalio.graph.plugins.chart.core.pluginactions.uc;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigValue;
import com.typesafe.config.ConfigValueFactory;

import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.main.plugins.IConfigurableUpdate;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.chart.core.chart.dt.DateFormatStrings;
import de.syvalio.graph.plugins.chart.gui.jfreechart.WufiGraphChartFactory;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.core.et.AverageMode;
import de.syvalio.graph.plugins.general.gridselection.core.et.ResultType;
import de.syvalio.graph.plugins.general.gridselection.core.et.Type;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.DefaultGridConfiguration;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.GridConfigurationProperty;
import de.syvalio.graph.plugins.general.util.XMLReader;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigurableChart implements IConfigurableUpdate {

    public static final String PLUGIN = "chartplugin";

    /**
     * Filled by computeConfig from the configured types, with the user-defined type appended last;
     * it stays null until then.
     */
    private List<IType> types;
    /**
     * Stays 10 until a config or an XML calculation element supplies another value.
     */
    private int updateModifier = 10;
    private List<String> optionorder;

    /**
     * Three levels: pages, then the charts on a page, then the series of a chart. Each series is a
     * map with the single key "options", holding the type's options plus "module" and "type".
     */
    private List<List<List<Map<String, Object>>>> defaultcharts;

    /**
     * Every setter for these also passes all five to WufiGraphChartFactory.setProperties, so the
     * factory always sees the current set.
     */
    private int tickcount, ticksize, labelsize, titlesize, legendsize;

    private String defaultdateformat, defaultExportFormat;

    /**
     * Set once at construction; the grid flags are read and written through this object, not
     * stored in this class.
     */
    private final GridConfigurationProperty gridConfiguration;

    /**
     * Null until configured; changeConfig writes the "user.home" system property in that case.
     */
    private File exportFilePath;

    public ConfigurableChart() {
        this(new DefaultGridConfiguration());
    }

    /**
     * Package-private so a caller in this package can pass in its own grid configuration; the
     * public constructor uses a DefaultGridConfiguration.
     */
    ConfigurableChart(GridConfigurationProperty gridConfiguration) {
        this.gridConfiguration = gridConfiguration;
    }

    // Tries the one-array results first, then falls back to the two-array results.
    private static IResults getResType(String s) {
        IResults result;
        // If neither lookup knows the name, the exception from TwoArrayResults.valueOf reaches the
        // caller, so readType fails on that option.
        try {
            result = OneArrayResults.valueOf(s);
        } catch (Exception ignored) {
            result = TwoArrayResults.valueOf(s);
        }
        return result;
    }

    @Override
    public Set<String> getConfigSections() {
        Set<String> result = new HashSet<>(8);
        result.add(PLUGIN);
        return result;
    }

    @Override
    public void computeConfig(Config config) {
        // Without the "chartplugin" section nothing changes, and every field keeps its earlier or
        // default value.
        if (config.hasPath(PLUGIN)) {
            Config conf = config.getConfig(PLUGIN);
            if (!conf.hasPath("calculation.updatemodifier")) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "calculation.updatemodifier"));
            }
            updateModifier = conf.getInt("calculation.updatemodifier");
            if (!conf.hasPath("optionorder.name")) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "optionorder.name"));
            }
            optionorder = conf.getStringList("optionorder.name");
            if (!conf.hasPath("exportfilepath")) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "exportfilepath"));
            }
            exportFilePath = new File(conf.getString("exportfilepath"));

            // Only the parent path is checked here; a missing default.DateFormat,
            // default.ExportFormat or formats key raises Typesafe's own ConfigException instead of
            // the translated message.
            if (!conf.hasPath("dateformats")) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "dateformats"));
            }
            defaultdateformat = conf.getString("dateformats.default.DateFormat");
            defaultExportFormat = conf.getString("dateformats.default.ExportFormat");
            // The static factory format and the shared format list change here, for every chart,
            // not just for this instance.
            WufiGraphChartFactory.setDefaultDateFormat(defaultdateformat);
            DateFormatStrings.DATE_FORMATS = conf.getStringList("dateformats.formats");

            if (!conf.hasPath("grid.rememberPositions")) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "grid.rememberPositions"));
            }
            setRememberPositions(conf.getBoolean("grid.rememberPositions"));
            // Both flags are optional; when a flag is absent, the grid configuration keeps its
            // current value.
            if (conf.hasPath("grid.drawCatch")) {
                gridConfiguration.setDrawCatchCircles(conf.getBoolean("grid.drawCatch"));
            }
            if (conf.hasPath("grid.snapMouse")) {
                gridConfiguration.setSnapMouse(conf.getBoolean("grid.snapMouse"));
            }

            if (!conf.hasPath("types")) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "types"));
            }
            // Replaces the whole type list, then appends the user-defined type with empty optional
            // title and axes and red as its color.
            types = readType(conf.getConfigList("types"));
            Map<String, Object> useroptions = new HashMap<>();
            useroptions.put("title", java.util.Optional.empty());
            useroptions.put("xaxis", java.util.Optional.empty());
            useroptions.put("yaxis", java.util.Optional.empty());
            useroptions.put("color", Color.RED);
            types.add(new Type("types.userdefined.name", "types.userdefined.description", null, useroptions, null));

            if (!conf.hasPath("defaultcharts")) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "defaultcharts"));
            }
            // Must come after types, because each series type name is looked up in the list just
            // built.
            defaultcharts = readDefaultCharts(conf.getConfig("defaultcharts"));

            if (!conf.hasPath("chartoptions")) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "chartoptions"));
            }

            // As with dateformats, only "chartoptions" is checked; each size key must exist and be
            // an integer, or Config throws.
            tickcount = conf.getInt("chartoptions.tickcount");
            ticksize = conf.getInt("chartoptions.size.tick");
            labelsize = conf.getInt("chartoptions.size.label");
            titlesize = conf.getInt("chartoptions.size.title");
            legendsize = conf.getInt("chartoptions.size.legend");
            WufiGraphChartFactory.setProperties(tickcount, ticksize, labelsize, titlesize, legendsize);
        }
    }

    private List<List<List<Map<String, Object>>>> readDefaultCharts(Element element) {
        List<List<List<Map<String, Object>>>> pages = new ArrayList<>();
        NodeList pageNodes = element.getElementsByTagName("page");
        for (int i = 0; i < pageNodes.getLength(); i++) {
            Node pageNode = pageNodes.item(i);
            if (pageNode.getNodeType() == Node.ELEMENT_NODE) {
                Element pageElement = (Element) pageNode;
                List<List<Map<String, Object>>> charts = new ArrayList<>();
                pages.add(charts);

                NodeList chartNodes = pageElement.getElementsByTagName("chart");
                for (int j = 0; j < chartNodes.getLength(); j++) {
                    Node chartNode = chartNodes.item(j);
                    if (chartNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element chartElement = (Element) chartNode;
                        List<Map<String, Object>> series = new ArrayList<>();
                        charts.add(series);

                        NodeList seriesNodes = chartElement.getElementsByTagName("series");
                        for (int k = 0; k < seriesNodes.getLength(); k++) {
                            Node seriesNode = seriesNodes.item(k);
                            if (seriesNode.getNodeType() == Node.ELEMENT_NODE) {
                                NamedNodeMap attributes = seriesNode.getAttributes();
                                String typeName = attributes.getNamedItem("type").getNodeValue();
                                IType type = getTypeForString(typeName);

                                Map<String, Object> options = new HashMap<>(type.getOptions());
                                options.put("module", type.getModule());
                                options.put("type", type);

                                Map<String, Object> seriesEntry = new HashMap<>();
                                seriesEntry.put("options", options);
                                series.add(seriesEntry);
                            }
                        }
                    }
                }
            }
        }
        return pages;
    }

    /**
     * Each chart yields exactly one series, from its "series.type". Example: two pages with three
     * and one charts give sizes 2, then 3 and 1, and 1 for every series list.
     */
    private List<List<List<Map<String, Object>>>> readDefaultCharts(Config config) {
        List<List<List<Map<String, Object>>>> pages = new ArrayList<>();

        List<? extends Config> pagesConfig = config.getConfigList("page");
        for (Config page : pagesConfig) {
            List<List<Map<String, Object>>> charts = new ArrayList<>();
            pages.add(charts);
            List<? extends Config> chartsConfig = page.getConfigList("chart");
            for (Config chart : chartsConfig) {
                List<Map<String, Object>> series = new ArrayList<>();
                charts.add(series);
                IType type = getTypeForString(chart.getString("series.type"));

                // Copying into a new HashMap keeps the added "module" and "type" keys out of the
                // type's own options map.
                Map<String, Object> options = new HashMap<>(type.getOptions());
                options.put("module", type.getModule());
                options.put("type", type);

                Map<String, Object> seriesEntry = new HashMap<>();
                seriesEntry.put("options", options);
                series.add(seriesEntry);
            }
        }
        return pages;
    }

    /**
     * Recursive: an entry with a nested "types" list becomes a group whose subtypes are read the
     * same way. Any other entry becomes a leaf type with a module and options. The result keeps
     * config order.
     */
    private List<IType> readType(List<? extends Config> configs) {
        List<IType> types = new ArrayList<>();
        for (Config typeConfig : configs) {
            IType type;
            String name = typeConfig.getString("name");
            if (typeConfig.hasPath("types")) {
                type = new Type(name);
                for (IType subType : readType(typeConfig.getConfigList("types"))) {
                    ((Type) type).addSubtype(subType);
                }
            } else {
                // The description key replaces the last dotted segment, so "types.temp.name"
                // becomes "types.temp.description". A name with no dot makes substring(0, -1)
                // throw.
                String description = name.substring(0, name.lastIndexOf('.')) + ".description";
                // The "module" string must match a ChartModules name exactly, or valueOf throws.
                ChartModules module = ChartModules.valueOf(typeConfig.getString("module"));
                Map<String, Object> options = new HashMap<>();
                // Typesafe's entrySet lists leaf values under full dotted paths, so a nested
                // option shows up with a key such as "a.b".
                Set<Map.Entry<String, ConfigValue>> entrySet = typeConfig.getConfig("options").entrySet();
                for (Map.Entry<String, ConfigValue> entry : entrySet) {
                    switch (entry.getKey()) {
                    case "restypex":
                    case "restypey":
                    case "restype":
                        // result types are stored by name and resolved to a one- or two-array result
                        options.put(entry.getKey(), getResType((String) entry.getValue().unwrapped()));
                        break;
                    case "withlim":
                        options.put(entry.getKey(), entry.getValue().unwrapped());
                        break;
                    case "limitingFunction":
                        options.put(entry.getKey(), LimitingFunction.parse((String) entry.getValue().unwrapped()));
                        break;
                    case "averageMode":
                        options.put(entry.getKey(), AverageMode.parse((String) entry.getValue().unwrapped()));
                        break;
                    case "windowSize":
                        options.put(entry.getKey(), entry.getValue().unwrapped());
                        break;
                    case "contlevels":
                        options.put(entry.getKey(), entry.getValue().unwrapped());
                        break;
                    default:
                        // No switch with all cases to capture also colors starting with "color"!
                        if (entry.getKey().startsWith("color")) {
                            // The value must unwrap to an Integer; java.awt.Color reads it as
                            // packed RGB with full alpha. Example: 16711680 (0xFF0000) becomes red
                            // 255, green 0, blue 0. Any other value type fails the cast.
                            Color color = new Color((Integer) entry.getValue().unwrapped());
                            options.put(entry.getKey(), color);
                        } else {
                            options.put(entry.getKey(), entry.getValue().unwrapped());
                        }
                        break;
                    }
                }
                ResultType resultType;
                // The optional keys resultType, helpID and addSeparator fall back to ANY, null and
                // false.
                if (typeConfig.hasPath("resultType")) {
                    resultType = ResultType.parse(typeConfig.getString("resultType"));
                } else {
                    resultType = ResultType.ANY;
                }

                String helpID = null;
                if (typeConfig.hasPath("helpID")) {
                    helpID = typeConfig.getString("helpID");
                }

                boolean addSeparator = false;
                if (typeConfig.hasPath("addSeparator")) {
                    addSeparator = typeConfig.getBoolean("addSeparator");
                }

                type = new Type(name, description, helpID, options, module, resultType, addSeparator);
            }
            types.add(type);
        }
        return types;
    }

    /**
     * Checks each top-level type's name, then that type's direct subtypes, before moving on. The
     * first match wins, deeper subtypes are never reached, and null comes back when nothing
     * matches. The list must already be filled by computeConfig.
     */
    public IType getTypeForString(String typeName) {
        for (IType type : types) {
            if (Objects.equals(type.getName(), typeName)) {
                return type;
            } else {
                for (IType subType : type.getSubtypes()) {
                    if (Objects.equals(subType.getName(), typeName)) {
                        return subType;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void configurationLoaded() {
    }

    public List<IType> getTypes() {
        return types;
    }

    @Override
    public int getUpdateModifier() {
        return updateModifier;
    }

    @Override
    public void setUpdateModifier(int value) {
        this.updateModifier = value;
    }

    public List<String> getOptionorder() {
        return optionorder;
    }

    public List<String> getDateFormats() {
        // The list is static in DateFormatStrings, so every instance reads and writes the same
        // formats.
        return DateFormatStrings.DATE_FORMATS;
    }

    public void setDateFormats(List<String> value) {
        DateFormatStrings.DATE_FORMATS = value;
    }

    public List<List<List<Map<String, Object>>>> getDefaultcharts() {
        return defaultcharts;
    }

    public boolean isSuperuser() {
        return true;
    }

    public boolean rememberPositions() {
        // Delegates to the grid configuration, which holds the flag for this class.
        return gridConfiguration.isRememberPositions();
    }

    public void setRememberPositions(boolean isRememberPositions) {
        gridConfiguration.setRememberPositions(isRememberPositions);
    }

    public GridConfigurationProperty getGridConfiguration() {
        return gridConfiguration;
    }

    public File getExportFilePath() {
        return exportFilePath;
    }

    public void setExportFilePath(File exportFilePath) {
        this.exportFilePath = exportFilePath;
    }

    @Override
    public Config changeConfig() {
        // Builds a new Config from the current fields, each under the "chartplugin." prefix, so it
        // mirrors what computeConfig reads, with date formats taken from the static list.
        return ConfigFactory.empty()
                .withValue(PLUGIN + ".calculation.updatemodifier", ConfigValueFactory.fromAnyRef(updateModifier))

                .withValue(PLUGIN + ".chartoptions.tickcount", ConfigValueFactory.fromAnyRef(tickcount))
                .withValue(PLUGIN + ".chartoptions.size.label", ConfigValueFactory.fromAnyRef(labelsize))
                .withValue(PLUGIN + ".chartoptions.size.legend", ConfigValueFactory.fromAnyRef(legendsize))
                .withValue(PLUGIN + ".chartoptions.size.tick", ConfigValueFactory.fromAnyRef(ticksize))
                .withValue(PLUGIN + ".chartoptions.size.title", ConfigValueFactory.fromAnyRef(titlesize))

                .withValue(PLUGIN + ".dateformats.default.ExportFormat", ConfigValueFactory.fromAnyRef(defaultExportFormat))
                .withValue(PLUGIN + ".dateformats.default.DateFormat", ConfigValueFactory.fromAnyRef(defaultdateformat))
                .withValue(PLUGIN + ".dateformats.formats", ConfigValueFactory.fromIterable(getDateFormats()))

                .withValue(PLUGIN + ".exportfilepath", ConfigValueFactory.fromAnyRef(exportFilePath == null ? System.getProperty("user.home") : exportFilePath.getAbsolutePath()))

                .withValue(PLUGIN + ".grid.rememberPositions", ConfigValueFactory.fromAnyRef(gridConfiguration.isRememberPositions()))
                .withValue(PLUGIN + ".grid.drawCatch", ConfigValueFactory.fromAnyRef(gridConfiguration.isDrawCatchCircles()))
                .withValue(PLUGIN + ".grid.snapMouse", ConfigValueFactory.fromAnyRef(gridConfiguration.isSnapMouse()))
                ; // no defaultcharts and types implemented
    }

    @Override
    public Config convertConfigSection(Element element) {
        // The root element uses getElementsByTagName, which searches all descendants, to find each
        // setting. Each match is passed back into this method, and the child branches fill the
        // fields. Only the root returns the filled Config; every other branch ends with an empty
        // one.
        if (Objects.equals(PLUGIN, element.getNodeName())) {
            NodeList nodeList = element.getElementsByTagName("calculation");
            // calculation, dateformats, grid and chartoptions must each appear exactly once; zero
            // or several raise the translated error.
            if (nodeList.getLength() != 1) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "calculation"));
            } else {
                Element child = (Element) nodeList.item(0);
                convertConfigSection(child);
            }

            nodeList = element.getElementsByTagName("exportfilepath");
            if (nodeList.getLength() == 1) {
                Element child = (Element) nodeList.item(0);
                convertConfigSection(child);
            } else {
                // Consulted only when there is not exactly one exportfilepath element; with
                // neither, the export path keeps its previous value.
                nodeList = element.getElementsByTagName("exportdirascii");
                if (nodeList.getLength() == 1) {
                    Element child = (Element) nodeList.item(0);
                    convertConfigSection(child);
                }
            }

            nodeList = element.getElementsByTagName("dateformats");
            if (nodeList.getLength() != 1) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "dateformats"));
            } else {
                Element child = (Element) nodeList.item(0);
                convertConfigSection(child);
            }
            nodeList = element.getElementsByTagName("grid");
            if (nodeList.getLength() != 1) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "grid"));
            } else {
                Element child = (Element) nodeList.item(0);
                convertConfigSection(child);
            }
            nodeList = element.getElementsByTagName("chartoptions");
            if (nodeList.getLength() != 1) {
                throw new IllegalArgumentException(Translator.translate("config.error.general", "chartoptions"));
            } else {
                Element child = (Element) nodeList.item(0);
                convertConfigSection(child);
            }

            // Built after all children are read, so it holds the values just parsed, plus earlier
            // values for anything the XML left out.
            return changeConfig();
        } else if (Objects.equals("calculation", element.getNodeName())) {
            NamedNodeMap nnm = element.getAttributes();
            // The updatemodifier attribute must exist and parse as an int; otherwise getNamedItem
            // gives null or parseInt throws.
            this.updateModifier = Integer.parseInt(nnm.getNamedItem("updatemodifier").getNodeValue());
        } else if ("exportdirascii".equals(element.getNodeName()) || "exportfilepath".equals(element.getNodeName())) {
            NamedNodeMap nnm = element.getAttributes();
            Node dirNode = nnm.getNamedItem("dir");
            exportFilePath = new File(dirNode.getNodeValue());
        } else if (Objects.equals("dateformats", element.getNodeName())) {
            // DOM getAttribute returns an empty string for an absent attribute. So with no
            // defaultExportFormat, the export format falls back to the date format, e.g.
            // "dd.MM.yyyy" for both.
            this.defaultdateformat = element.getAttribute("defaultdateformat");
            this.defaultExportFormat = element.getAttribute("defaultExportFormat");
            if (defaultExportFormat == null || defaultExportFormat.isEmpty()) {
                defaultExportFormat = defaultdateformat;
            }
            WufiGraphChartFactory.setDefaultDateFormat(defaultdateformat);
            DateFormatStrings.DATE_FORMATS = XMLReader.readDateFormats(element);
        } else if (Objects.equals("grid", element.getNodeName())) {
            NamedNodeMap nnm = element.getAttributes();
            // Compared in lower case: "True" or "TRUE" give true, and any other text gives false.
            setRememberPositions(Objects.equals("true", nnm.getNamedItem("rememberPositions").getNodeValue().toLowerCase()));
        } else if (Objects.equals("chartoptions", element.getNodeName())) {
            // One bad or absent size resets all five to the factory defaults, not just that one.
            // Example: ticksize="abc" with the other four valid still gives five defaults.
            try {
                this.tickcount = Integer.parseInt(element.getAttribute("tickcount"));
                this.ticksize = Integer.parseInt(element.getAttribute("ticksize"));
                this.labelsize = Integer.parseInt(element.getAttribute("labelsize"));
                this.titlesize = Integer.parseInt(element.getAttribute("titlesize"));
                this.legendsize = Integer.parseInt(element.getAttribute("legendsize"));
                WufiGraphChartFactory.setProperties(tickcount, ticksize, labelsize, titlesize, legendsize);
            } catch (NumberFormatException ignored) {
                this.tickcount = WufiGraphChartFactory.DEFAULT_TICK_COUNT;
                this.ticksize = WufiGraphChartFactory.DEFAULT_TICK_SIZE;
                this.labelsize = WufiGraphChartFactory.DEFAULT_LABEL_SIZE;
                this.titlesize = WufiGraphChartFactory.DEFAULT_TITLE_SIZE;
                this.legendsize = WufiGraphChartFactory.DEFAULT_LEGEND_SIZE;
                WufiGraphChartFactory.setProperties(tickcount, ticksize, labelsize, titlesize, legendsize);
            }
        }
        return ConfigFactory.empty();
    }

    public int getTickcount() {
        return tickcount;
    }

    public void setTickcount(int tickcount) {
        // Pushes all five sizes, not just the changed one, since setProperties takes them
        // together.
        this.tickcount = tickcount;
        WufiGraphChartFactory.setProperties(this.tickcount, this.ticksize, this.labelsize, this.titlesize, this.legendsize);
    }

    public int getTicksize() {
        return ticksize;
    }

    public void setTicksize(int ticksize) {
        this.ticksize = ticksize;
        WufiGraphChartFactory.setProperties(this.tickcount, this.ticksize, this.labelsize, this.titlesize, this.legendsize);
    }

    public int getLabelsize() {
        return labelsize;
    }

    public void setLabelsize(int labelsize) {
        this.labelsize = labelsize;
        WufiGraphChartFactory.setProperties(this.tickcount, this.ticksize, this.labelsize, this.titlesize, this.legendsize);
    }

    public int getTitlesize() {
        return titlesize;
    }

    public void setTitlesize(int titlesize) {
        this.titlesize = titlesize;
        WufiGraphChartFactory.setProperties(this.tickcount, this.ticksize, this.labelsize, this.titlesize, this.legendsize);
    }

    public int getLegendsize() {
        return legendsize;
    }

    public void setLegendsize(int legendsize) {
        this.legendsize = legendsize;
        WufiGraphChartFactory.setProperties(this.tickcount, this.ticksize, this.labelsize, this.titlesize, this.legendsize);
    }

    public String getDefaultdateformat() {
        return defaultdateformat;
    }

    public void setDefaultdateformat(String defaultdateformat) {
        // Only the display format is pushed to the factory; the export format below is just stored
        // and then written by changeConfig.
        this.defaultdateformat = defaultdateformat;
        WufiGraphChartFactory.setDefaultDateFormat(this.defaultdateformat);
    }

    public String getDefaultExportFormat() {
        return defaultExportFormat;
    }

    public void setDefaultExportFormat(String defaultExportFormat) {
        this.defaultExportFormat = defaultExportFormat;
    }

}
