/*
 * Saves chart pages into an XML template through either DOM or a stream writer, and loads pages,
 * charts and series back from a DOM element. While saving, getPages turns the caller's export map
 * into a map from chart objects to file names. The createChartElement and saveSeries overrides
 * read that map to add an "exportfile" attribute. While loading, loadChart fills the same exports
 * field with the file names it finds, and applyTemplate2 can then hand it to an Exporter. Each of
 * these overrides reads the shared field, so getPages or applyTemplate2 must set it before they
 * run.
 */
package de.syvalio.graph.plugins.chart.core.pluginactions.uc;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.plugins.uc.AbstractTemplate;
import de.syvalio.graph.main.plugins.uc.XMLUtil;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeKey;
import de.syvalio.graph.plugins.chart.core.export.IExporter;
import de.syvalio.graph.plugins.chart.core.export.uc.Exporter;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyValueMarker;
import de.syvalio.graph.plugins.general.gridselection.core.IType;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.tree.TreePath;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateChart extends AbstractTemplate {

	public static final String section = "templatechart";
	
	private final IChartManager chartManager;
	private final IExceptionHandler handler;
	private final String defaultExportFormat;

	private Map<Object, String> exports;

	public TemplateChart(final IChartManager chartManager, final List<IType> types, final IExceptionHandler handler, final String defaultExportFormat) {
		super(section, 0, types);
		this.chartManager = chartManager;
		this.handler = handler;
		this.defaultExportFormat = defaultExportFormat;
	}

	/**
	 * Get all pages and create the exports Map that is used to write the exportfile attributes.<br>
	 * BTW this code is used by DOM- and Stream-save.
	 */
	private List<IPage> getPages(final Map<Object, String> exports) {
		// A new map replaces the one from any earlier save or load. Its size comes from the input,
		// or defaults to 16 when the input is null.
		this.exports = new HashMap<Object, String>(exports!=null ? exports.size() : 16);
		
		if(exports!=null){
			for (final Map.Entry<Object, String> objectStringEntry : exports.entrySet()) {
	
				// Each key must be a TreePath whose last component is an ITreeElement. Any other
				// key throws ClassCastException.
				final TreePath tp = (TreePath) objectStringEntry.getKey();
				final ITreeElement el = (ITreeElement) tp.getLastPathComponent();
				
				// Only chart-plugin entries are kept. The key changes from the tree path to the
				// object stored under CHART, so the chart and series hooks can look the file name
				// up by the model object itself.
				if(Objects.equals(el.getValue(ChartTreeKey.PLUGIN), "chartplugin")){
					// is this a chartplugin?
					final Object selected = el.getValue(ChartTreeKey.CHART);
					this.exports.put(selected, objectStringEntry.getValue());
				}
			}
		}
		// The pages come from the manager whether or not any exports were given. The export map is
		// only a side effect.
		return chartManager.getPages();
	}

	@Override
	protected void saveTemplate2(final Element element, final Document doc, final Map<Object, String> exports) {
		final List<IPage> user = getPages(exports);
		for (final IPage page : user) {
			savePage(page, element, doc);
		}
	}

	@Override
	protected void saveTemplate2(final XMLStreamWriter writer, final Map<Object, String> exports) throws XMLStreamException {
		final List<IPage> user = getPages(exports);
		for (final IPage page : user) {
			savePage(page, writer);
		}
	}
	
	/**
	 * @see de.syvalio.graph.plugins.chart.core.pluginactions.uc.TemplateChart#getPages(Map)
	 */
	@Override
	protected void createChartElement(final IChart chart, final int index, final XMLStreamWriter writer) throws XMLStreamException {
		// With a stream writer, attributes must go out while the start element is still open. So
		// the exportfile attribute is passed into the element creation rather than set afterwards,
		// as the DOM variant does.
		if(exports.containsKey(chart)){
			super.createChartElement(chart, index, writer, new XMLUtil.Attribute("exportfile", exports.get(chart)));
		}else{
			super.createChartElement(chart, index, writer);
		}
	}

	/**
	 * @see de.syvalio.graph.plugins.chart.core.pluginactions.uc.TemplateChart#getPages(Map)
	 */
	@Override
	protected Element createChartElement(final IChart chart, final int index, final Document doc) {
		final Element eChart = super.createChartElement(chart, index, doc);
		
		if(exports.containsKey(chart)){
			eChart.setAttribute("exportfile", exports.get(chart));
		}
		
		return eChart;
	}

	/**
	 * @see de.syvalio.graph.plugins.chart.core.pluginactions.uc.TemplateChart#getPages(Map)
	 */
	@Override
	protected Element saveSeries(final ISeries series, final Element element,
			final Document doc) {
		// The series element is built, tagged with its exportfile if the series is in the map,
		// then appended to the given parent.
		final Element eSeries = createSeries(series, doc);
		
		if(exports.containsKey(series)){
			eSeries.setAttribute("exportfile", exports.get(series));
		}
		
		element.appendChild(eSeries);
		return eSeries;
	}

	/**
	 * @see de.syvalio.graph.plugins.chart.core.pluginactions.uc.TemplateChart#getPages(Map)
	 */
	@Override
	protected void saveSeries(final ISeries series, final XMLStreamWriter writer) throws XMLStreamException {
		if(exports.containsKey(series)){
			createSeries(series, writer, new XMLUtil.Attribute("exportfile", exports.get(series)));
		}else{
			createSeries(series, writer);
		}
		// Closes the series element opened for this series, so the writer's nesting stays
		// balanced.
		writer.writeEndElement();
	}

	@Override
	protected void applyTemplate2(final Path templatePath, final Element element, final IWufiData data, final boolean withExport) {
		// Starts empty; loadChart adds one entry for each chart or series whose template carries
		// an exportfile.
		exports = new HashMap<Object, String>(16);
		
		final NodeList nlPages = element.getElementsByTagName("page");
		
		loadPages(null, nlPages, data, chartManager);

		// Files are exported only on request, and the Exporter gets every collected entry with the
		// default format for this plugin.
		if(withExport){
			final IExporter exp = new Exporter(handler);
			exp.exportAsFiles(templatePath, exports, defaultExportFormat);
		}
	}

	private void loadPages(final Expandable root, final NodeList nlPages, final IWufiData data, final IChartManager chartManager){
		// getElementsByTagName matches descendants at any depth. Each page element's "name"
		// attribute becomes the name of a new page, and every chart element under it is loaded and
		// added to that page in document order.
		for (int i = 0; i < nlPages.getLength(); i++) {
			final Element page = (Element) nlPages.item(i);
			final String pagename = page.getAttributes().getNamedItem("name").getNodeValue();

			final IPage p = chartManager.createPage(root, pagename, true, data.getDataLocation());

			final NodeList nlchart = page.getElementsByTagName("chart");

			for (int j = 0; j < nlchart.getLength(); j++) {
				final Element chart = (Element) nlchart.item(j);
				final IChart c = loadChart(p, chart, data, chartManager);
				p.addChart(c);
			}
		}	
	}

	private IChart loadChart(final IPage page, final Element eChart, final IWufiData data, final IChartManager chartManager) {

		// The chart needs exactly one domainaxis, one rangeaxes and one curves element. Any other
		// count throws a PersisterException naming the missing or repeated element.
		final String chartName = eChart.getAttributes().getNamedItem("name").getNodeValue();

		NodeList nl = eChart.getElementsByTagName("domainaxis");
		if (nl.getLength() != 1) {
			throw new PersisterException("domainaxis");
		}

		final Element domainAxis = (Element) nl.item(0);
		final Map<String, Object> domainOptions = loadMap(domainAxis);

		nl = eChart.getElementsByTagName("rangeaxes");
		if (nl.getLength() != 1) {
			throw new PersisterException("rangeaxes");
		}

		final NodeList rangeAxes = ((Element) nl.item(0)).getElementsByTagName("rangeaxis");

		// The capacity n*4/3 lets n maps fit under the default 0.75 load factor without a resize.
		// For example, 3 range axes give capacity 4, and its threshold of 3 holds all of them.
		final Set<Map<String, Object>> rangeOptions = new HashSet<Map<String, Object>>(rangeAxes.getLength() * 4 / 3);

		for (int i = 0; i < rangeAxes.getLength(); i++) {
			final Element r = (Element) rangeAxes.item(i);
			rangeOptions.add(loadMap(r));
		}

		nl = eChart.getElementsByTagName("curves");
		if (nl.getLength() != 1) {
			throw new PersisterException("curves");
		}

		final NodeList eSeries = ((Element) nl.item(0)).getElementsByTagName("series");

		// The first series element supplies the options, positions, stroke and markers used to
		// create the chart itself. Any further series are added to it below.
		final Map<String, Object> seriesMap = loadSeries((Element) eSeries.item(0));
		@SuppressWarnings("unchecked")
		final Map<String, Object> options = (Map<String, Object>) seriesMap.get("options");
		fitDates(options, data);
		@SuppressWarnings("unchecked")
		final Map<String, Number> strokeMap = (Map<String, Number>) seriesMap.get("stroke");
		@SuppressWarnings("unchecked")
		final Set<Selection> positions = (Set<Selection>) seriesMap.get("positions");

		final IChart chart = chartManager.createChart(page, chartName, data, positions, options, true);
		
		// A series-level exportfile is recorded against the chart's first series and then taken
		// out of its options map.
		if(options.containsKey("exportfile")){
			// needed in exporter
			exports.put(chart.getSeries().get(0), (String) options.get("exportfile"));
			options.remove("exportfile");
		}

		final ISeries series = chart.getSeries().get(0);
		
		if(series!=null){

			// The stroke map must hold both "strokeid" and "strokewidth"; they are read as int and
			// float.
			chart.setStroke(strokeMap.get("strokeid").intValue(), strokeMap.get("strokewidth").floatValue(), series);

			@SuppressWarnings("unchecked")
			final List<MyValueMarker> markers = (List<MyValueMarker>) seriesMap.get("markers");
			if(markers!=null){
				series.getMarkers().addAll(markers);
			}

			if (eSeries.getLength() > 1) {
				// Series from the second onward go through createSeries and are added to the chart
				// explicitly. They get the same exportfile, stroke and marker handling as the
				// first.
				for (int i = 1; i < eSeries.getLength(); i++) {
					final Element e = (Element) eSeries.item(i);
					final Map<String, Object> s2 = loadSeries(e);
					@SuppressWarnings("unchecked")
					final Map<String, Object> options2 = (Map<String, Object>) s2.get("options");
					fitDates(options2, data);
					@SuppressWarnings("unchecked")
					final Map<String, Number> strokeMap2 = (Map<String, Number>) s2.get("stroke");
					@SuppressWarnings("unchecked")
					final Set<Selection> positions2 = (Set<Selection>) s2.get("positions");

					final ISeries ser = chartManager.createSeries(chart, data, positions2, options2, true);
					if(options2.containsKey("exportfile")){
						// needed in exporter
						exports.put(ser, (String) options2.get("exportfile"));
						options2.remove("exportfile");
					}
					chart.setStroke(strokeMap2.get("strokeid").intValue(), strokeMap2.get("strokewidth").floatValue(),
							ser);
					@SuppressWarnings("unchecked")
					final List<MyValueMarker> m = (List<MyValueMarker>) s2.get("markers");
					if(m!=null){
						ser.getMarkers().addAll(m);
					}
					chart.addSeries(ser);
				}
			}
		}
		
		// Set Axes

		chart.setDomainAxis(domainOptions);
		setRangeAxis(chart, rangeOptions);
		
		// A chart-level exportfile attribute is keyed by the chart object, apart from any
		// series-level entries.
		final Node exportNode = eChart.getAttributes().getNamedItem("exportfile");
		if(exportNode!=null && exports!=null){
			exports.put(chart, exportNode.getNodeValue());
		}

		return chart;
	}
}
