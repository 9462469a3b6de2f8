/*
 * Shows and edits the date-axis settings of one chart axis, the domain axis or a range axis picked
 * by index, in a grid of labels, date spinners, a tick unit list, a tick count field, a label
 * field and a date format list. modify(chart, index, isX) must run first: it stores the chart,
 * axis and options map and loads each widget from that map. modify() then gathers the edited
 * values into a new map, validates them, writes it back through the chart's axis setter and
 * reloads the panel. The autoscale checkbox switches the range and tick widgets on or off.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.axis.views;

import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.dt.DateFormatStrings;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.axis.IAxisPanel;
import de.syvalio.gui.FieldBuilder;
import de.syvalio.gui.FormattedNumberField;
import de.syvalio.gui.JTranslatedCheckbox;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.util.WufiDateFormat;
import de.syvalio.util.spinner.WufiSpinner;
import de.syvalio.util.spinner.WufiSpinnerDateModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jfree.chart.axis.DateTickUnitType;

@SuppressWarnings("ALL")
public class PanelDateAxis extends JPanel implements IAxisPanel {

	private static final long               serialVersionUID	= -7651092667326597981L;

	private final WufiSpinner               sStart;
	private final WufiSpinner               sEnd;
	private final JTranslatedLabel          lStart				= new JTranslatedLabel("label.start");
	private final JTranslatedLabel          lEnd				= new JTranslatedLabel("label.end");
	private final JTranslatedLabel          lTimeStart;
	private final JTranslatedLabel          lTimeEnd;
	private final JTranslatedLabel          lUnit;
	private final JTranslatedLabel          lLabel;
	private final JTranslatedLabel          lDX;
	private final JTranslatedLabel          lDateformat;
	private final JTextField                tfLabel;
	private final FormattedNumberField<Integer> tfDX;
	
	private final JComboBox<String>             cbUnit;
	private final JComboBox<String>             cbDateformat;
	
	private final JCheckBox                 cbAutoscale;
	/**
	 * Maps each translated unit name to its tick unit type, both to fill the unit list and to turn
	 * a selected name back into a unit; if two translations were equal, the later put would win.
	 */
	private final Map<String, DateTickUnitType> units;
	/**
	 * chart, index, isX and options are only set by modify(chart, index, isX), and modify() reads
	 * them, so calling modify() first finds them null.
	 */
	private IChart                          chart;
	private int                             index;
	private boolean                         isX;
	private Map<String, Object>             options;
	
	
	public PanelDateAxis() {
		sStart = new WufiSpinner(WufiDateFormat.getSimpleDateFormat());
		sEnd = new WufiSpinner(WufiDateFormat.getSimpleDateFormat());
		lTimeStart = new JTranslatedLabel("");
		lTimeEnd = new JTranslatedLabel("");
		lUnit = new JTranslatedLabel("label.unit");
		units = new HashMap<>(8);
		// The list keeps the display order year, month, day, hour, minute, which the HashMap does
		// not keep.
		List<String> v = new ArrayList<>(8);
		String s = Translator.translate("label.unit.year");
		v.add(s);
		units.put(s, DateTickUnitType.YEAR);
		s = Translator.translate("label.unit.month");
		v.add(s);
		units.put(s, DateTickUnitType.MONTH);
		s = Translator.translate("label.unit.day");
		v.add(s);
		units.put(s, DateTickUnitType.DAY);
		s = Translator.translate("label.unit.hour");
		v.add(s);
		units.put(s, DateTickUnitType.HOUR);
		s = Translator.translate("label.unit.minute");
		v.add(s);
		units.put(s, DateTickUnitType.MINUTE);
		cbUnit = new JComboBox<>(GuiUtil.defaultComboBoxModel(v));
		lLabel = new JTranslatedLabel("label.label");
		tfLabel = new JTextField(20);
		lDX = new JTranslatedLabel("");
		tfDX = FieldBuilder.createInt().format(new DecimalScientificFormat(false)).positive().noZero().build();
		cbAutoscale = new JTranslatedCheckbox("label.autoscale");
		// Ticking autoscale disables the start and end spinners, tick count and unit; the label
		// and date format stay editable.
		cbAutoscale.addActionListener(e -> {
			boolean  b = !cbAutoscale.isSelected();
			sStart.setEnabled(b);
			sEnd.setEnabled(b);
			tfDX.setEnabled(b);
			cbUnit.setEnabled(b);
		});
		lDateformat = new JTranslatedLabel("label.dateformat");
		cbDateformat = new JComboBox<>(GuiUtil.defaultComboBoxModel(DateFormatStrings.getDateFormats()));
		
		// Runs last because the layout adds every component, so all fields must already be built.
		setLayoutAndComponents();
	}
	
	
	/**
	 * Column 0 holds captions and column 1 holds editors, with the data start and end readouts in
	 * rows 0 and 2 above their spinners. One constraints object is reused because
	 * GridBagLayout.setConstraints stores a copy. Only the row 0 readout has weightx 1, which
	 * gives column 1 the spare width.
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
		add(lTimeStart);
		gridbag.setConstraints(lTimeStart, c);
		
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
		add(sStart);
		gridbag.setConstraints(sStart, c);
		
		c.gridx = 1;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lTimeEnd);
		gridbag.setConstraints(lTimeEnd, c);
		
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
		add(sEnd);
		gridbag.setConstraints(sEnd, c);
		
		c.gridx = 0;
		c.gridy = 4;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lUnit);
		gridbag.setConstraints(lUnit, c);
		
		c.gridx = 1;
		c.gridy = 4;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(cbUnit);
		gridbag.setConstraints(cbUnit, c);
		
		c.gridx = 0;
		c.gridy = 5;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lDX);
		gridbag.setConstraints(lDX, c);
		
		c.gridx = 1;
		c.gridy = 5;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(tfDX);
		gridbag.setConstraints(tfDX, c);
		
		c.gridx = 1;
		c.gridy = 6;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(cbAutoscale);
		gridbag.setConstraints(cbAutoscale, c);
		
		c.gridx = 0;
		c.gridy = 7;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lLabel);
		gridbag.setConstraints(lLabel, c);
		
		c.gridx = 1;
		c.gridy = 7;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(tfLabel);
		gridbag.setConstraints(tfLabel, c);
		
		c.gridx = 0;
		c.gridy = 8;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lDateformat);
		gridbag.setConstraints(lDateformat, c);
		
		c.gridx = 1;
		c.gridy = 8;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(cbDateformat);
		gridbag.setConstraints(cbDateformat, c);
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
		// The tick count caption reads dx for the domain axis and dy for a range axis.
		if (isX) {
			lDX.setText(Translator.translate("label.dx"));
		} else {
			lDX.setText(Translator.translate("label.dy"));
		}
		Date startDate = (Date) options.get("startdate");
		Date endDate = (Date) options.get("enddate");
		Date dataStart = (Date) options.get("datastart");
		Date dataEnd = (Date) options.get("dataend");
		DateFormat sdf = WufiDateFormat.getSimpleDateFormat();
		lTimeStart.setText(sdf.format(dataStart));
		lTimeEnd.setText(sdf.format(dataEnd));
		// The second argument is the earlier of dataStart and startDate, e.g. data from 08:00 with
		// a start of 06:00 passes 06:00, so a stored start before the data still fits the model.
		sStart.setModel(new WufiSpinnerDateModel(startDate, dataStart.before(startDate) ? dataStart : startDate, dataEnd, Calendar.HOUR));
		Calendar cal = Calendar.getInstance();
		// Uses the later of endDate and dataEnd plus 20 seconds, e.g. endDate 12:00 and dataEnd
		// 11:00 give 12:00:20.
		cal.setTime(endDate.after(dataEnd) ? endDate : dataEnd);
		cal.add(Calendar.SECOND, 20);
		sEnd.setModel(new WufiSpinnerDateModel(endDate, dataStart, cal.getTime(), Calendar.HOUR));
		
		// Finds the unit's name by searching the map's values; a unit outside the five listed
		// leaves the previous selection.
		DateTickUnitType unit = (DateTickUnitType) options.get("tickunit");
		for (Map.Entry<String, DateTickUnitType> entry : units.entrySet()) {
			if (Objects.equals(entry.getValue(), unit)) {
				cbUnit.setSelectedItem(entry.getKey());
				break;
			}
		}
		((FormattedNumberField) tfDX).setValue(options.get("tickcount"));
		// Unboxing throws a NullPointerException if the map has no autoscale entry.
		cbAutoscale.setSelected((Boolean) options.get("autoscale"));
		// The enabled state is set here as well, because setSelected does not fire the checkbox's
		// action listener.
		boolean b = !cbAutoscale.isSelected();
		sStart.setEnabled(b);
		sEnd.setEnabled(b);
		tfDX.setEnabled(b);
		cbUnit.setEnabled(b);
		tfLabel.setText((String) options.get("label"));
		// On a non-editable combo box, a format string not in the list leaves the selection
		// unchanged.
		cbDateformat.setSelectedItem(options.get("dateformat"));
	}
	
	
	@Override
	public boolean modify() {
		// autoscale is always sent; label and date format only when they differ from the stored
		// options.
		Map<String, Object> opt = new HashMap<>();
		opt.put("autoscale", cbAutoscale.isSelected());
		if (!Objects.equals(tfLabel.getText(), options.get("label"))) {
			opt.put("label", tfLabel.getText());
		}
		if (!Objects.equals(cbDateformat.getSelectedItem(), options.get("dateformat"))) {
			opt.put("dateformat", cbDateformat.getSelectedItem());
		}
		if (!cbAutoscale.isSelected()) {
			Number n1 = (Number) tfDX.getValue();
			Date d1 = (Date) sStart.getValue();
			Date d2 = (Date) sEnd.getValue();
			// With manual range, an empty tick count or an end before the start rejects the edit
			// before anything is written; equal start and end pass.
			if (n1 == null || d2.getTime() < d1.getTime()) {
				return false;
			}
			// Start and end are sent together whenever either one changed.
			if (!Objects.equals(options.get("startdate"), d1) || !Objects.equals(options.get("enddate"), d2)) {
				opt.put("startdate", d1);
				opt.put("enddate", d2);
			}
			
			DateTickUnitType unit = units.get((String) cbUnit.getSelectedItem());
			// Tick count and unit are sent together when either differs, e.g. count 5 with the
			// unit changed from day to hour sends both; a count below 1 rejects the edit.
			if (!Objects.equals(n1, options.get("tickcount")) || !Objects.equals(unit, options.get("tickunit"))) {
				if (n1.intValue() < 1) {
					return false;
				}
				opt.put("tickcount", n1.intValue());
				opt.put("tickunit", unit);
				
			}
		}
		// The tick count is read again and always sent, replacing the value put above, so an empty
		// field returns false even under autoscale.
		Number n3 = (Number) tfDX.getValue();
		if ( n3 == null) {
			return false;
		}
		int delta = n3.intValue();
		opt.put("tickcount", delta);
		// Any exception from the chart setter makes the method return false; on success the panel
		// reloads from the chart so it shows the values the chart now holds.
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
