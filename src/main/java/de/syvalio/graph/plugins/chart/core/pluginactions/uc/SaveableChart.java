/*
 * Saves chart pages into the project's chartplugin section with a StAX writer and reads them back
 * with a StAX reader. Loading goes down from loadXML2 through loadFile, loadRoot, loadPages and
 * loadPage to loadChart, and each loop consumes events until its own end tag. System pages are
 * built with the factory's system chart manager and recorded in systemManager under their data;
 * user pages go to userManager. Saving runs the other way: saveXML2 writes a file and root element
 * per root, nests cases or pages under it, then writes the user pages, and saveSeries waits for
 * each series' calculation before writing its points. The constructor picks the direction: the
 * three-argument one prepares loading, the two-argument one saving.
 */
package de.syvalio.graph.plugins.chart.core.pluginactions.uc;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.DataLocation;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.core.data.et.WufiNoFile;
import de.syvalio.graph.main.plugins.uc.AbstractSaveable;
import de.syvalio.graph.main.plugins.uc.XMLUtil;
import de.syvalio.graph.main.util.FileUtil;
import de.syvalio.graph.main.util.WufiUtils;
import de.syvalio.graph.plugins.chart.core.ChartCoreFactory;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.calculation.dt.XYDateDataItem;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.ICase;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.IRoot;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyValueMarker;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.util.EdtUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.Nullable;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class SaveableChart extends AbstractSaveable {
  public static final String SECTION_NAME = "chartplugin";
  private static final Logger logger = LoggerFactory.getLogger(SaveableChart.class);
  /**
   * Version 2 nests pages under root and case elements, while version 1 puts pages directly under
   * file. loadFile accepts both and only warns when the element does not match the section's
   * version.
   */
  private static final int CURRENT_VERSION = 2;
  //for loading
  private IFileManager fileManager;
  private ChartCoreFactory factory;
  /**
   * Receives every page read from the user element; taken from the factory when the loading
   * constructor runs.
   */
  private IChartManager userManager;
  //for saving
  private List<IPage> elementsUser;
  private Collection<IRoot> roots;
  /**
   * Filled while loading: each data source that a system root, case or page refers to maps to the
   * system chart manager that built it. It is emptied whenever a system element starts.
   */
  private final Map<IWufiData, IChartManager> systemManager = new HashMap<>(16);

  /**
   * Loading constructor: elementsUser and roots stay null, so this instance cannot run saveXML2.
   */
  public SaveableChart(IFileManager fileManager, ChartCoreFactory factory,
      List<IType> types) {
    super(SECTION_NAME, CURRENT_VERSION, types);
    this.fileManager = fileManager;
    this.factory = factory;
    this.userManager = factory.getChartManager();
  }

  /**
   * Saving constructor: roots is copied into a new list so later changes to the caller's
   * collection do not change what gets written. fileManager, factory and userManager stay null, so
   * this instance cannot load.
   */
  public SaveableChart(List<IPage> elementsUser, Collection<IRoot> roots) {
    super(SECTION_NAME, CURRENT_VERSION, Collections.emptyList());
    this.elementsUser = elementsUser;
    this.roots = new ArrayList<>(roots);
  }

  public IChartManager getUserManager() {
    return userManager;
  }

  /**
   * Returns the live map rather than a copy, so callers also see entries that a later load adds.
   */
  public Map<IWufiData, IChartManager> getSystemManager() {
    return systemManager;
  }

  /**
   * Dispatches the section's top-level children until the section's own end tag. The case number
   * returned by the last file element is handed on to the user pages. If files end at case 4, user
   * pages load their data for case 4; with no file element before user they use -1.
   */
  @Override protected void loadXML2(XMLStreamReader reader, int version, boolean validCase)
      throws XMLStreamException, IOException, WufiException {
    int caseNumber = -1;
    while (reader.hasNext()) {
      int next = reader.next();
      switch (next) {
        case START_ELEMENT:
          switch (reader.getLocalName()) {
            case "system":
              // A new system element drops the mappings left from an earlier load.
              systemManager.clear();
              break;
            case "file":
              caseNumber = loadFile(reader, version, "file", validCase);
              break;
            case "user":
              // User pages have no parent and no data location and are built with isSystem false,
              // so loadPage leaves their selectability as createPage set it.
              loadPages(null, fileManager, userManager, false, reader, "user", validCase, caseNumber,
                  null);
              break;
            default:
              logger.warn("found unused attribute '{}' in {}", reader.getLocalName(),
                  getSection());
              break;
          }
          break;
        case END_ELEMENT:
          if (Objects.equals(getSection(), reader.getLocalName())) {
            logger.debug("done reading {}", getSection());
            // the pages just loaded are no change of the project
            userManager.resetProjectChanged();
            return;
          }
          break;
      }
    }
  }

  /**
   * Reads one file element, whose value attribute names the data. Version 2 content is root
   * elements and version 1 content is page elements; a mismatch is only logged and the element is
   * still read. Returns the case number from the last root, or -1 if there was none.
   */
  private int loadFile(XMLStreamReader reader, int version, String endElement, boolean validCase)
      throws XMLStreamException, WufiException {
    String fileName = reader.getAttributeValue(null, "value");
    IChartManager man = factory.getSystemChartMan();
    boolean createFirstPage = true;
    int caseNumber = -1;
    while (reader.hasNext()) {
      int next = reader.next();
      switch (next) {
        case START_ELEMENT:
          switch (reader.getLocalName()) {
            case "root":
              if (version != 2) {
                logger.warn("wrong version: {} has version {}, hence, no {} node was expected",
                    getSection(), version, reader.getLocalName());
              }
              caseNumber = loadRoot(reader, reader.getLocalName(), validCase);
              break;
            case "page":
              if (version != 1) {
                logger.warn("wrong version: {} has version {}, hence, no {} node was expected",
                    getSection(), version, reader.getLocalName());
              }
              try {
                // Version 1 path: the file name is resolved against the project file. Each page
                // gets its own root, created from that location in the system manager, and its
                // data is registered in systemManager.
                File dataFile = FileUtil.makeAbsolute(file, fileName);
                IDataLocation dataLocation = new DataLocation(dataFile, fileName, false, validCase);
                IWufiData data = fileManager.getDataForFile(dataLocation, caseNumber);
                systemManager.put(data, man);
                data.getFile();
                IRoot root = man.createRoot(dataLocation);
                IPage page = loadPage(root, fileManager, man, true, createFirstPage, reader,
                    reader.getLocalName(), validCase, caseNumber, dataLocation);

                // Only the first page of this file is created with create true, which loadPage
                // turns into the selectable page.
                createFirstPage = false;
                root.addPage(page);
              } catch (WufiException e) {
                logger.error(e.getMessage(), e);
                factory.getExceptionHandler().processException(e);
                // skip the rest of the page that could not be loaded
                while (reader.hasNext()) {
                  next = reader.next();
                  switch (next) {
                    case END_ELEMENT:
                      if (Objects.equals("page", reader.getLocalName())) {
                        logger.debug("done reading page");
                        // Returning here ends loadFile at the failed page's end tag. loadXML2
                        // continues reading from that point, so any remaining children of this
                        // file element are seen by loadXML2 instead.
                        return caseNumber;
                      }
                      break;
                  }
                }
              }

              break;
            default:
              logger.warn("found unused attribute '{}' in {}", reader.getLocalName(), endElement);
              break;
          }
          break;
        case END_ELEMENT:
          if (Objects.equals(endElement, reader.getLocalName())) {
            logger.debug("done reading {}", endElement);
            return caseNumber;
          }
          break;
      }
    }
    return caseNumber;
  }

  /**
   * Builds one system root from the name, path, title and is1D attributes, then loads its case and
   * page children until endElement. A null is1D value counts as false. Returns the case number of
   * the last case read, or -1.
   */
  private int loadRoot(XMLStreamReader reader, String endElement, boolean validCase)
      throws XMLStreamException, WufiException {
    Map<String, XMLUtil.Attribute> attributeMap = readAttributes(reader);
    String rootName = attributeMap.get("name").getValue();
    File rootPath = FileUtil.makeAbsolute(file, attributeMap.get("path").getValue());
    String rootTitle = attributeMap.get("title").getValue();
    boolean rootIs1D = Optional.ofNullable(attributeMap.get("is1D").getValue()).map(Boolean::valueOf)
        .orElse(false);
    IDataLocation dataLocation = new DataLocation(rootPath, rootName, rootTitle,
        rootIs1D, validCase);
    // For a non-1D root whose saved path no longer exists, the file manager is asked for the data
    // by location. Unless it answers with WufiNoFile, the location it reports replaces the saved
    // one.
    if (!rootIs1D) {
      if (!rootPath.exists()) {
        IWufiData dataForFile = fileManager.getDataForFile(dataLocation, -1);
        if (!(dataForFile instanceof WufiNoFile)) {
          dataLocation = dataForFile.getDataLocation();
        }
      }
    }
    IChartManager chartMan = factory.getSystemChartMan();
    IRoot root = chartMan.createRoot(dataLocation);
    root.mayExpand(true);

    int caseNumber = -1;
    boolean createFirstPage = true;
    while (reader.hasNext()) {
      int next = reader.next();
      switch (next) {
        case START_ELEMENT:
          switch (reader.getLocalName()) {
            case "case":
              String caseName = reader.getAttributeValue(null, "caseName");
              String caseNumberString = reader.getAttributeValue(null, "caseNumber");
              String dataName = reader.getAttributeValue(null, "dataName");
              // Without a caseNumber attribute the previous case's number carries over: a case
              // saved with 3 followed by one without the attribute loads case 3 both times. Before
              // any case the value is -1.
              if (caseNumberString != null) {
                caseNumber = Integer.valueOf(caseNumberString);
              }
              try {
                // Each case reuses the root's path and name but takes its own dataName as the
                // location title.
                dataLocation = new DataLocation(rootPath, rootName, dataName, rootIs1D, validCase);
                IWufiData data = fileManager.getDataForFile(dataLocation, caseNumber);

                ICase iCase = chartMan.createCase(root, caseName, data.getName(), caseNumber, validCase,
                    data.getDataLocation());
                iCase.mayExpand(true);
                List<IPage> pages = loadPages(iCase, fileManager, chartMan, true, reader,
                    reader.getLocalName(), validCase, caseNumber, data.getDataLocation());
                for (IPage page : pages) {
                  iCase.addPage(page);
                }
                // The case holds pages, so it is marked as having children, and its data is
                // registered against the system chart manager.
                iCase.setHasChild(true);
                systemManager.put(data, chartMan);
                break;
              } catch (WufiException e) {
                // On a failed case the system chart manager is cleared on the event dispatch
                // thread and the exception propagates, abandoning the rest of this root and the
                // file.
                EdtUtilities.invokeOnEdtOrLater(() -> {
                  chartMan.clear(null);
                });
                throw e;
              }
            case "page":
              // Pages directly under a root share the root's location; the first is created
              // selectable. The root's own data is then registered for the current case number so
              // root-level pages also appear in systemManager.
              try {
                IPage page = loadPage(root, fileManager, chartMan, true, createFirstPage, reader,
                    reader.getLocalName(), validCase, caseNumber, dataLocation);
                createFirstPage = false;
                root.addPage(page);

                //write rootPage to system manager
                IWufiData rootData = fileManager.getDataForFile(root.getDataLocation(), caseNumber);
                systemManager.put(rootData, chartMan);
              } catch (WufiException e) {
                logger.error(e.getMessage(), e);
                factory.getExceptionHandler().processException(e);
                // A failed root page is reported and ends loadRoot at once, leaving the reader
                // wherever loadPage stopped.
                return caseNumber;
              }
              break;
            default:
              logger.warn("found unused attribute '{}' in {}", reader.getLocalName(), endElement);
              break;
          }
          break;
        case END_ELEMENT:
          if (Objects.equals(endElement, reader.getLocalName())) {
            logger.debug("done reading {}", endElement);
            return caseNumber;
          }
          break;
      }
    }
    return caseNumber;
  }

  /**
   * Collects every page child until endElement closes. The first page is created with create true
   * and all later ones false, which loadPage uses for selectability and child flags. Returns an
   * empty list when no page appears.
   */
  private List<IPage> loadPages(@Nullable Expandable root, IFileManager fileMan, IChartManager chartMan,
      boolean isSystem, XMLStreamReader reader, String endElement, boolean validCase, int caseNumber,
      IDataLocation dataLocation) throws XMLStreamException, WufiException {
    List<IPage> pages = new ArrayList<>();
    boolean create = true;
    page:
    while (reader.hasNext()) {
      int next = reader.next();
      switch (next) {
        case START_ELEMENT:
          switch (reader.getLocalName()) {
            case "page":
              IPage page = loadPage(root, fileMan, chartMan, isSystem, create, reader, "page",
                  validCase, caseNumber, dataLocation);
              pages.add(page);
              create = false;
              break;
            default:
              logger.warn("found unused attribute '{}' in {}", reader.getLocalName(), endElement);
              break;
          }
          break;
        case END_ELEMENT:
          if (Objects.equals(endElement, reader.getLocalName())) {
            logger.debug("done reading {}", endElement);
            break page;
          }
          break;
      }
    }
    return pages;
  }

  private IPage loadPage(@Nullable Expandable parent, IFileManager fileMan, IChartManager chartMan,
      boolean isSystem, boolean create, XMLStreamReader reader, String endElement,
      boolean validCase, int caseNumber, IDataLocation dataLocation)
      throws XMLStreamException, WufiException {
    String pageName = reader.getAttributeValue(null, "name");
    // The third argument is true for every user page and, among system pages, only for the first
    // one loaded in a sequence.
    IPage page = chartMan.createPage(parent, pageName, !isSystem || create, dataLocation);
    if (isSystem) {
      if (create) {
        page.setHasChild(false);
      } else {
        page.setHasChild(true);
        page.mayExpand(true);
      }
      // As SystemChartManager builds them: the first page shows its chart when selected, a later
      // one only holds charts and cannot be selected. User pages keep whatever createPage gave them.
      page.setSelectable(create);
    }
    chart:
    while (reader.hasNext()) {
      int next = reader.next();
      switch (next) {
        case START_ELEMENT:
          switch (reader.getLocalName()) {
            case "chart":
              IChart chart = loadChart(page, fileMan, chartMan, create, reader, "chart", validCase,
                  caseNumber);
              if (chart != null) {
                page.addChart(chart);
                if (isSystem) {
                  // Charts on system pages are marked as having no children.
                  chart.setHasChild(false);
                }
              }
              break;
            default:
              logger.warn("found unused attribute '{}' in {}", reader.getLocalName(), endElement);
              break;
          }
          break;
        case END_ELEMENT:
          if (Objects.equals(endElement, reader.getLocalName())) {
            logger.debug("done reading {}", endElement);
            break chart;
          }
          break;
      }
    }
    return page;
  }

  /**
   * Gathers the domain axis options, one option map per range axis and one map per series. It then
   * builds the chart from the first series and appends the rest as extra series. The rangeaxes and
   * curves start tags carry nothing read here; their rangeaxis and series children arrive as later
   * events of this same loop. A chart with no series raises PersisterException.
   */
  @Nullable
  private IChart loadChart(Expandable parent, IFileManager fileMan, IChartManager chartMan,
      boolean create, XMLStreamReader reader, String endElement,
      boolean validCase, int caseNumber) throws XMLStreamException, WufiException {
    IChart chart = null;
    String chartName = reader.getAttributeValue(null, "name");

    Map<String, Object> domainOptions = Collections.emptyMap();
    // Range axis options are kept in a HashSet, so equal option maps collapse into one and their
    // order is not kept.
    Set<Map<String, Object>> rangeOptions = new HashSet<>();
    List<Map<String, Object>> series = new ArrayList<>();

    series:
    while (reader.hasNext()) {
      int next = reader.next();
      switch (next) {
        case START_ELEMENT:
          switch (reader.getLocalName()) {
            case "domainaxis":
              domainOptions = loadMap(reader);
              break;
            case "rangeaxes":
              break;
            case "rangeaxis":
              rangeOptions.add(loadMap(reader));
              break;
            case "curves":
              break;
            case "series":
              series.add(loadSeries(reader));
              break;
            default:
              logger.warn("found unused attribute '{}' in {}", reader.getLocalName(), endElement);
              break;
          }
          break;
        case END_ELEMENT:
          if (Objects.equals(endElement, reader.getLocalName())) {
            logger.debug("done reading {}", endElement);
            break series;
          }
          break;
      }
    }
    if (series.isEmpty()) {
      throw new PersisterException("curves");
    }
    Map<String, Object> seriesMap = series.get(0);
    @SuppressWarnings("unchecked") Map<String, Object> options = (Map<String, Object>) seriesMap
        .get("options");
    @SuppressWarnings("unchecked") Map<String, Number> strokeMap = (Map<String, Number>) seriesMap
        .get("stroke");
    @SuppressWarnings("unchecked") Set<Selection> positions = (Set<Selection>) seriesMap
        .get("positions");
    String wufiDataFile = (String) seriesMap.get("data");
    // The data file is looked up by name in the file manager first. Only if the file manager has
    // no file under that name is the name resolved relative to the project file.
    Optional<File> fileForName = fileMan.getFileForName(wufiDataFile);
    File resultFile = fileForName.orElseGet(() -> FileUtil.makeAbsolute(file, wufiDataFile));
    @SuppressWarnings("unchecked") List<Object> seriesData = (List<Object>) seriesMap
        .get("seriesdata");
    IDataLocation dataLocation = DataLocation.fromFile(resultFile, wufiDataFile, validCase);
    IWufiData wufiData = fileMan.getDataForFile(dataLocation, caseNumber);
    chart = chartMan
        .createChart(parent, chartName, wufiData, seriesData, positions, options, create);

    // Stroke, markers and the extra series are applied only when the first entry of the chart's
    // series list is non-null.
    ISeries iSeries = chart.getSeries().get(0);
    if (iSeries != null) {
      // strokeid and strokewidth are stored as Numbers and narrowed to int and float here.
      chart.setStroke(strokeMap.get("strokeid").intValue(), strokeMap.get("strokewidth").floatValue(),
          iSeries);
      @SuppressWarnings("unchecked") List<MyValueMarker> markers = (List<MyValueMarker>) seriesMap
          .get("markers");
      if (markers != null) {
        iSeries.getMarkers().addAll(markers);
      }

      // From index 1 on, each series resolves its own data file the same way, so one chart can
      // combine several files. A file that differs from the first series' file is only logged at
      // info level.
      for (int i = 1; i < series.size(); i++) {
        Map<String, Object> nextSeries = series.get(i);
        @SuppressWarnings("unchecked") Map<String, Object> nextOptions = (Map<String, Object>) nextSeries
            .get("options");
        @SuppressWarnings("unchecked") Map<String, Number> nextStrokeMap = (Map<String, Number>) nextSeries
            .get("stroke");
        @SuppressWarnings("unchecked") Set<Selection> nextPositions = (Set<Selection>) nextSeries
            .get("positions");
        String nextDataFile = (String) nextSeries.get("data");
        @SuppressWarnings("unchecked") List<Object> nextSeriesData = (List<Object>) nextSeries
            .get("seriesdata");
        if (!Objects.equals(wufiDataFile, nextDataFile)) {
          logger.info("using {} instead of {}", nextDataFile, wufiDataFile);
        }
        Optional<File> nextFileForName = fileMan.getFileForName(nextDataFile);
        File nextResultFile = nextFileForName.orElseGet(() -> FileUtil.makeAbsolute(file, nextDataFile));
        IDataLocation nextDataLocation = DataLocation.fromFile(nextResultFile, nextDataFile, validCase);
        IWufiData nextWufiData = fileMan.getDataForFile(nextDataLocation, caseNumber);
        ISeries ser = chartMan
            .createSeries(chart, nextWufiData, nextSeriesData, nextPositions, nextOptions, create);
        @SuppressWarnings("unchecked") List<MyValueMarker> serMarkers =
            (List<MyValueMarker>)
                nextSeries.get("markers");
        if (serMarkers != null) {
          ser.getMarkers().addAll(serMarkers);
        }
        chart.addSeries(ser);
        chart
            .setStroke(nextStrokeMap.get("strokeid").intValue(),
                nextStrokeMap.get("strokewidth").floatValue(), ser);
      }
    }
    // Axes are set last, once every series exists.
    chart.setDomainAxis(domainOptions);
    setRangeAxis(chart, rangeOptions);
    return chart;
  }

  /**
   * Adds to the base series map the data name, the file name and a sorted list of points parsed
   * from seriesdata. Exactly one data element and exactly one seriesdata element are required,
   * otherwise PersisterException is thrown. The module in the options decides the point type; for
   * any module not listed, the list stays empty.
   */
  @SuppressWarnings("unchecked")
  @Override protected Map<String, Object> loadSeries(final Element e) {
    Map<String, Object> series = super.loadSeries(e);
    Map<String, Object> options = (Map<String, Object>) series.get("options");
    ChartModules module = (ChartModules) options.get("module");
    NodeList nl = e.getElementsByTagName("data");
    if (nl.getLength() != 1) {
      throw new PersisterException("data");
    }
    Element data = (Element) nl.item(0);
    series.put("data", data.getAttributes().getNamedItem("file").getNodeValue());
    series.put("fileName", data.getAttributes().getNamedItem("fileName").getNodeValue());

    nl = e.getElementsByTagName("seriesdata");
    if (nl.getLength() != 1) {
      throw new PersisterException("seriesdata");
    }
    Element sd = (Element) nl.item(0);
    NodeList seriesData = sd.getElementsByTagName("value");
    List<Comparable> d = new ArrayList<>();
    switch (module) {
      case WeightedMovingAverageOverTime:
      case WeightedFixedAverageOverTime:
      case WeightedAverageOverTime:
      case FluxOverTimeAverage:
      case FluxOverTime:
        for (int i = 0; i < seriesData.getLength(); i++) {
          Element x = (Element) seriesData.item(i);
          NamedNodeMap nnm = x.getAttributes();
          // For time modules, x is read as epoch milliseconds, turned into a JFree second period,
          // and paired with y as its value.
          Date date = new Date(getLong(nnm.getNamedItem("x")));
          d.add(new TimeSeriesDataItem(WufiUtils.createJFreeSecond(date),
              getDouble(nnm.getNamedItem("y"))));
        }
        break;
      case Profile:
      case XYWeightedAverage:
        // Version 0 values carry only x and y.
        if (version == 0) {
          for (int i = 0; i < seriesData.getLength(); i++) {
            Element x = (Element) seriesData.item(i);
            NamedNodeMap nnm = x.getAttributes();
            d.add(new XYDataItem(getDouble(nnm.getNamedItem("x")), getDouble(nnm.getNamedItem("y"))));
          }
        } else {
          // Only the first value is checked for a d attribute. If it has one, every value is read
          // with a date, so all values are then expected to carry d.
          boolean withdate = false;
          if (seriesData.getLength() > 0) {
            Element x = (Element) seriesData.item(0);
            withdate = x.hasAttribute("d");
          }

          for (int i = 0; i < seriesData.getLength(); i++) {
            Element x = (Element) seriesData.item(i);
            NamedNodeMap nnm = x.getAttributes();
            if (withdate) {
              d.add(new XYDateDataItem(getDouble(nnm.getNamedItem("x")), getDouble(nnm.getNamedItem("y")),
                  getLong(nnm.getNamedItem("d"))));
            } else {
              d.add(new XYDataItem(getDouble(nnm.getNamedItem("x")), getDouble(nnm.getNamedItem("y"))));
            }
          }
        }
        break;
    }

    // Sorts in natural order, by period for time items and by x for XY items, so x values 5, 2, 9
    // end up as 2, 5, 9.
    d.sort(null);
    series.put("seriesdata", d);
    return series;
  }

  /**
   * Writes every root inside system, each wrapped in a file element whose value is the root's
   * title, then every user page inside user. This is the layout that loadXML2 and loadFile read
   * back as version 2.
   */
  @Override protected void saveXML2(XMLStreamWriter writer) throws XMLStreamException {
    writer.writeStartElement("system");
    for (IRoot root : roots) {
      writer.writeStartElement("file");
      writer.writeAttribute("value", root.getDataLocation().getTitle());
      saveRoot(root, writer);
      writer.writeEndElement(); //file
    }
    writer.writeEndElement(); //sys
    writer.writeStartElement("user");
    for (IPage page : elementsUser) {
      savePage(page, writer);
    }

    writer.writeEndElement(); //user
  }

  private void saveRoot(IRoot root, XMLStreamWriter writer) throws XMLStreamException {
    IDataLocation dataLocation = root.getDataLocation();
    writer.writeStartElement("root");
    writer.writeAttribute("name", dataLocation.getFileName());
    // The path is stored relative to the project file, and loadRoot resolves it against that file
    // again.
    writer.writeAttribute("path", FileUtil.makeRelative(file.toPath(), dataLocation.getFile().toPath()));
    writer.writeAttribute("title", dataLocation.getTitle());
    // is1D is written as true or false, which loadRoot parses with Boolean.valueOf.
    writer.writeAttribute("is1D", String.valueOf(dataLocation.is1D()));
    List<ICase> cases = root.getCases();
    // A root that has cases writes its pages only under case elements. A root's own page list is
    // written only when it has no cases.
    if (!cases.isEmpty()) {
      for (ICase iCase : cases) {
        writer.writeStartElement("case");
        writer.writeAttribute("caseName", iCase.getName());
        // Stores the case number so loadRoot can ask the file manager for the same case again.
        writer.writeAttribute("caseNumber", String.valueOf(iCase.getCaseNumber()));
        writer.writeAttribute("dataName", iCase.getDataName());
        List<IPage> pages = iCase.getPages();
        for (IPage page : pages) {
          savePage(page, writer);
        }
        writer.writeEndElement();
      }
    } else {
      List<IPage> pages = root.getPages();
      for (IPage page : pages) {
        savePage(page, writer);
      }
    }
    writer.writeEndElement();
  }

  private void saveCase(ICase iCase, Element element, Document doc) {
    Element eCase = doc.createElement("case");
    eCase.setAttribute("caseName", iCase.getName());
    eCase.setAttribute("dataName", iCase.getDataName());
    List<IPage> pages = iCase.getPages();
    for (IPage page : pages) {
      savePage(page, eCase, doc);
    }
    element.appendChild(eCase);
  }

  /**
   * Blocks until the series' pending calculation finishes, so the written dataset is complete. An
   * interrupt ends the wait and a failed calculation is logged; either way the dataset as it
   * stands is written.
   */
  @Override protected void saveSeries(ISeries series, XMLStreamWriter writer)
      throws XMLStreamException {
    try {
      Future<Void> calculation = series.getCalculation();
      if (calculation != null && !calculation.isCancelled()) {
        //wait for calculation
        calculation.get();
      }
    } catch (InterruptedException e) {
      // ignore
    } catch (ExecutionException e) {
      logger.error(e.getMessage(), e.getCause());
    }
    createSeries(series, writer);
    writer.writeStartElement("data");
    // file holds the data name and fileName holds the bare file name. loadSeries reads both
    // attributes back into the series map.
    writer.writeAttribute("file", series.getData().getName());
    writer.writeAttribute("fileName", series.getData().getFile().getName());
    writer.writeEndElement();
    writer.writeStartElement("seriesdata");
    XYDataset dataset = series.getDataset();
    ChartModules module = (ChartModules) series.getOptions().get("module");
    // Only the listed modules write points; for any other module, seriesdata is written empty.
    switch (module) {
      case WeightedMovingAverageOverTime:
      case WeightedFixedAverageOverTime:
      case WeightedAverageOverTime:
      case FluxOverTimeAverage:
      case FluxOverTime:
        for (int i = 0; i < dataset.getItemCount(0); i++) {
          writer.writeStartElement("value");
          writer.writeAttribute("x", String.valueOf(dataset.getX(0, i)));
          writer.writeAttribute("y", String.valueOf(dataset.getYValue(0, i)));
          writer.writeEndElement();
        }
        break;
      case Profile:
      case XYWeightedAverage:
        XYSeriesCollection col = (XYSeriesCollection) dataset;
        XYSeries ser = col.getSeries(0);
        for (int i = 0; i < ser.getItemCount(); i++) {
          writer.writeStartElement("value");
          XYDataItem item = ser.getDataItem(i);
          writer.writeAttribute("x", String.valueOf(item.getX()));
          writer.writeAttribute("y", String.valueOf(item.getYValue()));
          // d is written only for dated items, and its presence on the first value is what makes
          // loadSeries rebuild XYDateDataItem points.
          if (item instanceof XYDateDataItem) {
            XYDateDataItem dataItem = (XYDateDataItem) item;
            writer.writeAttribute("d", String.valueOf(dataItem.getTime()));
          }
          writer.writeEndElement();
        }
        break;
    }
    writer.writeEndElement();
    // Closes the element still open from createSeries.
    writer.writeEndElement();
  }

  /**
   * Builds the same data and seriesdata structure as the writer variant, but as DOM nodes. It
   * appends the series element to element and returns it.
   */
  @Override protected Element saveSeries(ISeries series, Element element, Document doc) {
    try {
      Future<Void> calculation = series.getCalculation();
      if (calculation != null && !calculation.isCancelled()) {
        //wait for calculation
        calculation.get();
      }
    } catch (InterruptedException e) {
      // ignore
    } catch (ExecutionException e) {
      logger.error(e.getMessage(), e.getCause());
    }
    Element eSeries = createSeries(series, doc);
    Element data = doc.createElement("data");
    data.setAttribute("file", series.getData().getName());
    data.setAttribute("fileName", series.getData().getFile().getName());
    eSeries.appendChild(data);
    Element seriesData = doc.createElement("seriesdata");
    XYDataset dataset = series.getDataset();
    ChartModules module = (ChartModules) series.getOptions().get("module");
    switch (module) {
      case WeightedMovingAverageOverTime:
      case WeightedFixedAverageOverTime:
      case WeightedAverageOverTime:
      case FluxOverTimeAverage:
      case FluxOverTime:
        for (int i = 0; i < dataset.getItemCount(0); i++) {
          Element value = doc.createElement("value");
          value.setAttribute("x", String.valueOf(dataset.getX(0, i)));
          value.setAttribute("y", String.valueOf(dataset.getY(0, i)));
          seriesData.appendChild(value);
        }
        break;
      case Profile:
      case XYWeightedAverage:
        XYSeriesCollection col = (XYSeriesCollection) dataset;
        XYSeries ser = col.getSeries(0);
        for (int i = 0; i < ser.getItemCount(); i++) {
          Element value = doc.createElement("value");
          XYDataItem item = ser.getDataItem(i);
          value.setAttribute("x", String.valueOf(item.getX()));
          value.setAttribute("y", String.valueOf(item.getY()));
          if (item instanceof XYDateDataItem) {
            XYDateDataItem dataItem = (XYDateDataItem) item;
            value.setAttribute("d", String.valueOf(dataItem.getTime()));
          }
          seriesData.appendChild(value);
        }
        break;
    }

    eSeries.appendChild(seriesData);
    element.appendChild(eSeries);
    return eSeries;
  }
}
