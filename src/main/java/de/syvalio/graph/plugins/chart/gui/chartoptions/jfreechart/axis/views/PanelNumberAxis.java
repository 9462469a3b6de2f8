/*
 * Shows and edits the numeric-axis settings of one chart axis, the domain axis or a range axis
 * picked by index: start, end, tick size, autoscale and label, plus readouts of the data range.
 * modify(chart, index, isX) must run first: it stores the chart, axis and options map and fills
 * the fields. modify() then builds a map of edited values, checks them, writes it through the
 * chart's axis setter and reloads the panel from the chart.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.axis.views;

import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.axis.IAxisPanel;
import de.syvalio.graph.plugins.general.util.numbers.numberformats.DoubleNumberFormat;
import de.syvalio.gui.FieldBuilder;
import de.syvalio.gui.JTranslatedCheckbox;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelNumberAxis extends JPanel implements IAxisPanel {


	private static final long                   serialVersionUID	= 5492848371725886940L;
	private final JTranslatedLabel              lStart;
	private final JTranslatedLabel              lEnd;
	private final JTranslatedLabel              lValueStart;
	private final JTranslatedLabel              lValueEnd;
	private final JTranslatedLabel              lLabel;
	private final JTranslatedLabel              lDY;
	private final JTextField                    tfLabel;
	private final JFormattedTextField           tfStart;
	private final JFormattedTextField           tfEnd;
	private final JFormattedTextField           tfDY;
	private final JTranslatedCheckbox           cbautoscale;
	/**
	 * Formats the data start and end readouts.
	 */
	private final NumberFormat                  nf           = new DoubleNumberFormat();
	/**
	 * chart, index, isX and options are only set by modify(chart, index, isX), which modify()
	 * depends on.
	 */
	private       IChart                        chart;
	private       int                           index;
	private       boolean                       isX;
	private       Map<String, Object>           options;
	
	
	public PanelNumberAxis() {
		lStart = new JTranslatedLabel("label.start");
		lEnd = new JTranslatedLabel("label.end");
		// tfStart and tfEnd come from the same builder; tfDY is built last through
		// to().positive().noZero() on it.
		FieldBuilder<Double> builder = FieldBuilder.create();
		tfStart = builder.build();
		tfEnd = builder.build();
		lValueStart = new JTranslatedLabel("");
		lValueEnd = new JTranslatedLabel("");
		lLabel = new JTranslatedLabel("label.label");
		tfLabel = new JTextField(20);
		lDY = new JTranslatedLabel("");
		tfDY = builder.to().positive().noZero().build();
		cbautoscale = new JTranslatedCheckbox("label.autoscale");
		// Ticking autoscale disables start, end and tick size; the label stays editable.
		cbautoscale.addActionListener(e -> {
			boolean  b = !cbautoscale.isSelected();
			tfStart.setEnabled(b);
			tfEnd.setEnabled(b);
			tfDY.setEnabled(b);
		});
		setLayoutAndComponents();
	}
	
	
	/**
	 * Column 0 holds captions and column 1 holds editors, with the data start and end readouts in
	 * rows 0 and 2. The constraints object is reused because setConstraints stores a copy.
	 */
	private void setLayoutAndComponents() {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.CENTER;
		
		
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		add(lValueStart);
		gridbag.setConstraints(lValueStart, c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lStart);
		gridbag.setConstraints(lStart, c);
		
		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(tfStart);
		gridbag.setConstraints(tfStart, c);
	
		c.gridx = 1;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lValueEnd);
		gridbag.setConstraints(lValueEnd, c);

		c.gridx = 0;
		c.gridy = 3;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lEnd);
		gridbag.setConstraints(lEnd, c);

		c.gridx = 1;
		c.gridy = 3;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(tfEnd);
		gridbag.setConstraints(tfEnd, c);

		c.gridx = 0;
		c.gridy = 4;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lDY);
		gridbag.setConstraints(lDY, c);

		c.gridx = 1;
		c.gridy = 4;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(tfDY);
		gridbag.setConstraints(tfDY, c);

		c.gridx = 1;
		c.gridy = 5;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(cbautoscale);
		gridbag.setConstraints(cbautoscale, c);
		
		c.gridx = 0;
		c.gridy = 6;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lLabel);
		gridbag.setConstraints(lLabel, c);
		
		c.gridx = 1;
		c.gridy = 6;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(tfLabel);
		gridbag.setConstraints(tfLabel, c);

	}
	
	
	@Override
	public void modify(IChart chart, int index, boolean isX) {
		this.isX = isX;
		this.chart = chart;
		this.index = index;
		if (isX) {
			options = chart.getDomainAxis();
		} else {
			options = chart.getRangeAxis(index);
		}
		// The tick size caption reads dx for the domain axis and dy for a range axis.
		if (isX) {
			lDY.setText(Translator.translate("label.dx"));
		} else {
			lDY.setText(Translator.translate("label.dy"));
		}
		lValueStart.setText(nf.format(options.get("datastart")));
		lValueEnd.setText(nf.format(options.get("dataend")));
		tfStart.setValue(options.get("start"));
		tfEnd.setValue(options.get("end"));
		tfDY.setValue(options.get("ticksize"));
		// Unboxing throws a NullPointerException if autoscale is missing; the fields are enabled
		// here since setSelected does not fire the action listener.
		boolean b = (Boolean) options.get("autoscale");
		cbautoscale.setSelected(b);
		tfStart.setEnabled(!b);
		tfEnd.setEnabled(!b);
		tfDY.setEnabled(!b);
		tfLabel.setText((String) options.get("label"));
	}
	
	
	@Override
	public boolean modify() {
		Map<String, Object> opt = new HashMap<>();
		// autoscale is always sent; the label only when it changed.
		opt.put("autoscale", cbautoscale.isSelected());
		if (!Objects.equals(tfLabel.getText(), options.get("label"))) {
			opt.put("label", tfLabel.getText());
		}
		if (!cbautoscale.isSelected()) {
			Number n1 = (Number) tfStart.getValue();
			Number n2 = (Number) tfEnd.getValue();
			// With manual range, an empty start or end, or an end below the start, e.g. start 10
			// and end 5, rejects the edit; equal values pass.
			if (n1 == null || n2 == null) {
				return false;
			}
			if (n2.doubleValue() < n1.doubleValue()) {
				return false;
			}
			double start = n1.doubleValue();
			double end = n2.doubleValue();
			// Stored values are compared as boxed doubles, so a stored Integer 10 never equals
			// 10.0 and start and end are sent again.
			if (!Objects.equals(options.get("start"), (double) start) || !Objects.equals(options.get("end"), (double) end)) {
				opt.put("start", start);
				opt.put("end", end);
			}
		}
		// Tick size is always read and sent, so an empty field returns false even under autoscale.
		Number n3 = (Number) tfDY.getValue();
		if ( n3 == null) {
			return false;
		}
		double delta = n3.doubleValue();
		opt.put("ticksize", delta);
		// Any exception from the chart setter makes the method return false; on success the panel
		// reloads to show the chart's current values.
		try {
			if (isX) {
				chart.setDomainAxis(opt);
			} else {
				chart.setRangeAxis(index, opt);
			}
			modify(chart, index, isX);
			return true;
		} catch (Exception ignored) {
		}
		return false;
	}
}
