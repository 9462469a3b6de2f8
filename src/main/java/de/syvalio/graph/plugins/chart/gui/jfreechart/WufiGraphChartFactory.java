/*
 * Builds JFreeChart time series and XY line charts with a shared look, styling axes, plot, title
 * and legend from static font sizes and a tick count. setProperties and setDefaultDateFormat
 * change that static state, and it is read on each later create call, so charts made earlier keep
 * their old settings. Each create method first builds its axes and wraps them in a MyXYPlot.
 * initPlot then styles the plot and installs the renderer, the JFreeChart is constructed, and
 * initChart replaces its title and styles its legend.
 */
package de.syvalio.graph.plugins.chart.gui.jfreechart;

import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.renderer.MyXYLineAndShapeRenderer;
import de.syvalio.graph.plugins.chart.gui.jfreechart.axes.MyDateAxis;
import de.syvalio.graph.plugins.chart.gui.jfreechart.axes.MyNumberAxis;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyXYPlot;
import de.syvalio.util.WufiDateFormat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.RenderingHints;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.xy.XYDataset;

public class WufiGraphChartFactory {
	
	public static final int DEFAULT_TICK_COUNT = 5;
	public static final int DEFAULT_TICK_SIZE = 12;
	public static final int DEFAULT_LABEL_SIZE = 15;
	public static final int DEFAULT_TITLE_SIZE = 20;
	public static final int DEFAULT_LEGEND_SIZE = 15;

	/**
	 * Shared by all callers of the class. The sizes are floats because Font.deriveFont(float) sets
	 * the size, while deriveFont(int) would set the style.
	 */
	private static int tickCount = DEFAULT_TICK_COUNT;
	private static float tickSize = DEFAULT_TICK_SIZE;
	private static float labelSize = DEFAULT_LABEL_SIZE;
	private static float titleSize = DEFAULT_TITLE_SIZE;
	private static float legendSize = DEFAULT_LEGEND_SIZE;

	/**
	 * Stays null until setDefaultDateFormat is called; createDateAxis passes it as is.
	 */
	private static String defaultDateFormat;

	private WufiGraphChartFactory(){
	}
	
	/**
	 * The int sizes are widened into the float fields and take effect only on axes, titles and
	 * legends created afterwards.
	 */
	public static void setProperties(final int tickCount, final int tickSize, final int labelSize, final int titleSize, final int legendSize) {
		WufiGraphChartFactory.tickCount = tickCount;
		WufiGraphChartFactory.tickSize = tickSize;
		WufiGraphChartFactory.labelSize = labelSize;
		WufiGraphChartFactory.titleSize = titleSize;
		WufiGraphChartFactory.legendSize = legendSize;
	}
	
	public static int getTickCount() {
		return tickCount;
	}
	
	public static String getDefaultDateFormat() {
		return defaultDateFormat;
	}
	
	public static void setDefaultDateFormat(final String defaultDateFormat) {
		WufiGraphChartFactory.defaultDateFormat = defaultDateFormat;
	}
	
	public static NumberAxis createNumberAxis(final String title) {
		// Margins are fractions of the data range: 0.03125 is 1/32, so data from 100 to 200 gets
		// about 3.1 of padding at each end. Auto range does not force zero into view. A zero
		// outside tick length hides outward tick marks.
		final NumberAxis na = new MyNumberAxis(title, tickCount);
		na.setLowerMargin(0.03125);
		na.setUpperMargin(0.03125);
		na.setAutoRangeIncludesZero(false);
		na.setTickMarkOutsideLength(0f);
		na.setAutoRange(true);
		na.setLabelFont(na.getLabelFont().deriveFont(labelSize));
		na.setTickLabelFont(na.getTickLabelFont().deriveFont(tickSize));
		return na;
	}
	
	public static DateAxis createDateAxis(final String title){
		// The lower margin of zero puts the first date at the left edge, with a 1/1024 upper
		// margin. The 40-unit left and right tick label insets keep wide date labels apart.
		final DateAxis timeAxis = new MyDateAxis(title, tickCount);
		timeAxis.setDateFormatOverride(WufiDateFormat.getSimpleDateFormat(defaultDateFormat));
		timeAxis.setLowerMargin(0);
		timeAxis.setUpperMargin(0.0009765625);
		timeAxis.setTickMarkOutsideLength(0f);
		timeAxis.setAutoRange(true);
		timeAxis.setLabelFont(timeAxis.getLabelFont().deriveFont(labelSize));
		timeAxis.setTickLabelFont(timeAxis.getTickLabelFont().deriveFont(tickSize));
		timeAxis.setTickLabelInsets(new RectangleInsets(5, 40, 0, 40));
		return timeAxis;
	}
	
	public static TextTitle createTextTitle(final String title) {
		TextTitle tt = new TextTitle(title);
		tt.setFont(tt.getFont().deriveFont(titleSize));
		tt.setHorizontalAlignment(HorizontalAlignment.LEFT);
		// Padding order is top, left, bottom, right, so the left-aligned title sits 25 in from the
		// left.
		tt.setPadding(10, 25, 10, 10);
		return tt;
	}
	
	private static RectangleInsets getPlotInsets() {
		return new RectangleInsets(10, 20, 10, 20);
	}
	
	/**
	 * Uses black 1-wide gridlines and a 2-wide outline and allows panning on both axes. It always
	 * replaces the plot renderer with a MyXYLineAndShapeRenderer.
	 */
	private static void initPlot(final XYPlot plot) {
		plot.setDomainGridlineStroke(new BasicStroke(1f));
		plot.setDomainGridlinePaint(Color.BLACK);
		plot.setOutlinePaint(Color.BLACK);
		plot.setOutlineStroke(new BasicStroke(2f));
		plot.setRangeGridlineStroke(new BasicStroke(1f));
		plot.setRangeGridlinePaint(Color.BLACK);
		plot.setInsets(getPlotInsets());
		plot.setDomainPannable(true);
		plot.setRangePannable(true);
		final XYLineAndShapeRenderer renderer = new MyXYLineAndShapeRenderer();
		plot.setRenderer(renderer);
	}
	
	/**
	 * Replaces the title that the JFreeChart constructor made with one from createTextTitle, so
	 * titleSize applies. It adds 30 of right padding and the stroke-normalize rendering hint.
	 */
	private static void initChart(final JFreeChart chart, final String title) {
		chart.setBackgroundPaint(Color.WHITE);
		chart.setTitle(createTextTitle(title));
		chart.setPadding(new RectangleInsets(0, 0, 0, 30));
		chart.getRenderingHints().put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		setLegend(chart);
	}
	
	/**
	 * Create a time series chart.
	 * 
	 * @param title
	 *            The title
	 * @param timeAxisLabel
	 *            x-axis label
	 * @param valueAxisLabel
	 *            y-axis label
	 * @param dataset
	 *            the series to plot
	 * @param legend
	 *            Show legend
	 * @param tooltips
	 *            ignored
	 * @param urls
	 *            ignored
	 * @return time series chart
	 */
	public static JFreeChart createTimeSeriesChart(final String title, final String timeAxisLabel, final String valueAxisLabel, final XYDataset dataset, final boolean legend,
			final boolean tooltips, final boolean urls) {
		
		final DateAxis timeAxis = createDateAxis(timeAxisLabel);
		final NumberAxis valueAxis = createNumberAxis(valueAxisLabel);

		// The renderer is passed as null because initPlot installs it.
		final XYPlot plot = new MyXYPlot(dataset, timeAxis, valueAxis, null);

		initPlot(plot);

		// The constructor adds a legend only when legend is true; otherwise setLegend returns
		// without change. tooltips and urls are not used.
		final JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);

		initChart(chart, title);

		return chart;
	}

	/**
	 * Create a line chart.
	 * 
	 * @param title
	 *            The title
	 * @param XAxisLabel
	 *            x-axis label
	 * @param YAxisLabel
	 *            y-axis label
	 * @param dataset
	 *            the series to plot
	 * @param legend
	 *            Show legend
	 * @return line chart
	 */
	public static JFreeChart createXYLineChartChart(final String title, final String XAxisLabel, final String YAxisLabel, final XYDataset dataset, final boolean legend) {

		final NumberAxis xaxis = createNumberAxis(XAxisLabel);
		final NumberAxis yaxis = createNumberAxis(YAxisLabel);
		// Zero upper margin lets the highest y value touch the top of the plot, while the lower
		// margin stays at 1/32.
		yaxis.setUpperMargin(0);

		final XYPlot plot = new MyXYPlot(dataset, xaxis, yaxis, null);

		initPlot(plot);

		final JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);

		initChart(chart, title);

		return chart;
	}
	
	/**
	 * Public so a legend can be restyled later. It right-aligns the legend, applies legendSize and
	 * frames it in black, and does nothing when the chart has no legend.
	 */
	public static void setLegend(final JFreeChart chart) {
		final LegendTitle l = chart.getLegend();
		if (l == null) {
			return;
		}
		l.setHorizontalAlignment(HorizontalAlignment.RIGHT);
		l.setMargin(10, 10, 10, 20);
		l.setItemFont(l.getItemFont().deriveFont(legendSize));
		l.setFrame(new BlockBorder(Color.BLACK));
	}
}
