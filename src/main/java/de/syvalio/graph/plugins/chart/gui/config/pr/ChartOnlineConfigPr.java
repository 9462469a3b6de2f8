/*
 * Builds the chart settings panel and keeps it in step with the data holder it observes. The
 * constructor lays out two sections: a top one with size and count fields and a restore button,
 * and a bottom one for date formats. It then wires the buttons and fills every control through
 * setConfigValues. Edits stay in the controls until the holder sends apply, which writes them back
 * through putConfigValues and redraws the charts, or cancel, which reloads them from the config.
 * The list model and the two combo models hold the same format strings, and the add and remove
 * actions change all three together.
 */
package de.syvalio.graph.plugins.chart.gui.config.pr;

import de.syvalio.graph.main.util.Utils;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.guiutil.textfields.IntegerTextField;
import de.syvalio.graph.plugins.chart.gui.config.dk.ChartOnlineConfigDk;
import de.syvalio.graph.plugins.chart.gui.config.dk.ChartOnlineConfigMessages;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.ReorderDropHandler;
import de.syvalio.gui.SwappableList;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;
import de.syvalio.util.gui.IconFontSwing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import jiconfont.icons.FontAwesome;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartOnlineConfigPr extends JPanel implements Observer {
	private static final long serialVersionUID = -9034093474704649469L;
	
	private static final Logger logger = LoggerFactory.getLogger(ChartOnlineConfigPr.class);
	
	/**
	 * Holder whose messages drive saving and reloading; the panel registers itself as its observer
	 * in the constructor.
	 */
	private final ChartOnlineConfigDk dk;
	
	private final JCheckBox cbRememberGrid;
	
	private final IntegerTextField itfUpdateMod;
	private final IntegerTextField itfLabelSize;
	private final IntegerTextField itfLegendSize;
	private final IntegerTextField itfTickCount;
	private final IntegerTextField itfTickSize;
	private final IntegerTextField itfTitleSize;
	
	private final SwappableList<String> listDateFormats;
	
	private final JComboBox<String> cbDefaultDateFormat;
	private final JComboBox<String> cbDefaultExportFormat;
	
	/**
	 * Lets the anonymous listener below pass this panel as the dialog parent, where plain this
	 * would mean the listener.
	 */
	private final JPanel self = this;
	
	/**
	 * Holds the entries in display order; putConfigValues saves them in this order, so reordering
	 * the list changes the stored order.
	 */
	private DefaultListModel<String> lbModel = new DefaultListModel<>();
	
	/**
	 * Rebuilt from the config on every setConfigValues call, which ends the constructor.
	 */
	private DefaultComboBoxModel<String> cbModelDate;
	private DefaultComboBoxModel<String> cbModelExport;
	
	private JButton resetButton;
	
	public ChartOnlineConfigPr(final ChartOnlineConfigDk dk) {
		this.dk = dk;
		
		dk.addObserver(this);
		
		this.setLayout(new BorderLayout(5, 5));
		
		JPanel panelTop = new JPanel();
		JPanel panelBottom = new JPanel();
		
		GridBagLayout gblTop = new GridBagLayout();
		GridBagLayout gblBottom = new GridBagLayout();
		// Each constraints object is reused for every cell. This works because GridBagLayout keeps
		// its own copy at each add, so later changes do not move components already added.
		GridBagConstraints gbcTop = new GridBagConstraints();
		GridBagConstraints gbcBottom = new GridBagConstraints();
		
		final JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		separator.setPreferredSize(new Dimension(5, 1));
		
		panelTop.setLayout(gblTop);
		panelBottom.setLayout(gblBottom);
		
		gbcTop.fill = GridBagConstraints.HORIZONTAL;
		gbcTop.insets = new Insets(1, 0, 1, 0);
		gbcTop.anchor = GridBagConstraints.LINE_START;
		
		cbRememberGrid = new JCheckBox(Translator.translateHtml("config.online.label.rememberGrid"));
		
		gbcTop.gridx = 0;
		gbcTop.gridy = 0;
		gbcTop.gridheight = 1;
		// The checkbox spans both columns of the first row; labels go in column 0 and fields in
		// column 1 of the rows below.
		gbcTop.gridwidth = 2;
		gbcTop.weightx = 1;
		gbcTop.weighty = 0;
		
		panelTop.add(cbRememberGrid, gbcTop);
		
		JLabel l_updatemod = new JLabel(Translator.translateHtml("config.online.label.updatemod"));
		
		gbcTop.gridx = 0;
		gbcTop.gridy = 1;
		gbcTop.gridwidth = 1;
		
		panelTop.add(l_updatemod, gbcTop);
		
		JLabel lTitleSize = new JLabel(Translator.translateHtml("config.online.label.titlesize"));
		
		gbcTop.gridx = 0;
		gbcTop.gridy = 2;
		
		panelTop.add(lTitleSize, gbcTop);
		
		JLabel lLegendSize = new JLabel(Translator.translateHtml("config.online.label.legendsize"));
		
		gbcTop.gridx = 0;
		gbcTop.gridy = 3;
		
		panelTop.add(lLegendSize, gbcTop);
		
		JLabel lLabelSize = new JLabel(Translator.translateHtml("config.online.label.labelsize"));
		
		gbcTop.gridx = 0;
		gbcTop.gridy = 4;
		
		panelTop.add(lLabelSize, gbcTop);
		
		JLabel lTickCount = new JLabel(Translator.translateHtml("config.online.label.tickcount"));
		
		gbcTop.gridx = 0;
		// Tick count sits on row 6, below tick size on row 5, and the fields added further down
		// use the same rows.
		gbcTop.gridy = 6;
		
		panelTop.add(lTickCount, gbcTop);
		
		JLabel lTickSize = new JLabel(Translator.translateHtml("config.online.label.ticksize"));
		
		gbcTop.gridx = 0;
		gbcTop.gridy = 5;
		
		panelTop.add(lTickSize, gbcTop);
		
		itfUpdateMod = new IntegerTextField();
		
		// Column 1 stays set from here on, so the fields and the restore button below all land in
		// the right-hand column.
		gbcTop.gridx = 1;
		gbcTop.gridy = 1;
		gbcTop.weightx = 0.0;
		
		panelTop.add(itfUpdateMod, gbcTop);
		
		itfTitleSize = new IntegerTextField();
		
		gbcTop.gridy = 2;
		
		panelTop.add(itfTitleSize, gbcTop);
		
		itfLegendSize = new IntegerTextField();
		
		gbcTop.gridy = 3;
		
		panelTop.add(itfLegendSize, gbcTop);
		
		itfLabelSize = new IntegerTextField();
		
		gbcTop.gridy = 4;
		gbcTop.weightx = 0.1;
		gbcTop.weighty = 0.0;
		
		panelTop.add(itfLabelSize, gbcTop);
		
		itfTickSize = new IntegerTextField();
		
		gbcTop.gridy = 5;
		
		panelTop.add(itfTickSize, gbcTop);
		
		itfTickCount = new IntegerTextField();
		
		gbcTop.gridy = 6;
		
		panelTop.add(itfTickCount, gbcTop);
		
		resetButton = new JTranslatedButton("config.online.button.restoreDefault");
		
		// Sets five fields to fixed values, in the controls only. The update modifier and the
		// checkbox keep their values, and nothing reaches the config until apply.
		resetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					itfTickCount.setValue(5);
					itfTickSize.setValue(12);
					itfLabelSize.setValue(15);
					itfTitleSize.setValue(20);
					itfLegendSize.setValue(15);
				} catch (PropertyVetoException e1) {
					// A vetoed value is logged, and the fields after it in this block are left
					// unchanged.
					logger.error(e1.getMessage(), e1);
				}
			}
		});
		
		gbcTop.gridy = 7;
		
		panelTop.add(resetButton, gbcTop);
		
		gbcBottom.fill = GridBagConstraints.HORIZONTAL;
		gbcBottom.insets = new Insets(1, 0, 1, 0);
		gbcBottom.anchor = GridBagConstraints.CENTER;
		
		JLabel lDefaultDateFormat = new JTranslatedLabel("config.online.label.defaultdate");
		
		gbcBottom.gridx = 0;
		gbcBottom.gridy = 0;
		gbcBottom.gridheight = 1;
		gbcBottom.gridwidth = 1;
		gbcBottom.weightx = 0.0;
		gbcBottom.weighty = 0.0;
		
		panelBottom.add(lDefaultDateFormat, gbcBottom);
		
		cbDefaultDateFormat = new JComboBox<>();
		
		gbcBottom.gridx = 1;
		gbcBottom.gridy = 0;
		gbcBottom.gridheight = 1;
		gbcBottom.gridwidth = 1;
		gbcBottom.weightx = 0.2;
		
		panelBottom.add(cbDefaultDateFormat, gbcBottom);
		
		JLabel lDefaultExportFormat = new JTranslatedLabel("config.online.label.defaultExport");
		
		gbcBottom.gridx = 0;
		gbcBottom.gridy = 1;
		gbcBottom.gridheight = 1;
		gbcBottom.gridwidth = 1;
		gbcBottom.weightx = 0.0;
		
		panelBottom.add(lDefaultExportFormat, gbcBottom);
		
		cbDefaultExportFormat = new JComboBox<>();
		
		gbcBottom.gridx = 1;
		gbcBottom.gridy = 1;
		gbcBottom.gridheight = 1;
		gbcBottom.gridwidth = 1;
		gbcBottom.weightx = 0.2;
		
		panelBottom.add(cbDefaultExportFormat, gbcBottom);
		
		JLabel lDateformats = new JTranslatedLabel("config.online.label.dateformats");
		
		gbcBottom.gridx = 0;
		gbcBottom.gridy = 2;
		gbcBottom.gridheight = 1;
		gbcBottom.gridwidth = 1;
		gbcBottom.weightx = 0.3;
		
		panelBottom.add(lDateformats, gbcBottom);
		
		listDateFormats = new SwappableList<>(lbModel);
		JScrollPane scrollableList = new JScrollPane(listDateFormats);
		
		gbcBottom.gridx = 0;
		gbcBottom.gridy = 3;
		// The list spans rows 3 to 8 of column 0 and takes all spare height; the four buttons fill
		// rows 4 to 7 beside it.
		gbcBottom.gridheight = 6;
		gbcBottom.gridwidth = 1;
		gbcBottom.weightx = 0.0;
		gbcBottom.weighty = 1.0;
		// Adds a gap between the list and the buttons; it is reset to 0 before the buttons are
		// placed.
		gbcBottom.insets.right = 5;
		gbcBottom.fill = GridBagConstraints.BOTH;
		
		panelBottom.add(scrollableList, gbcBottom);
		
		JButton addButton = new JTranslatedButton("button.add", IconFontSwing.createIcon(FontAwesome.PLUS,
																					   DefaultColor.ADD));
		
		gbcBottom.gridx = 1;
		gbcBottom.gridy = 4;
		gbcBottom.gridheight = 1;
		gbcBottom.gridwidth = 1;
		gbcBottom.weightx = 0.0;
		gbcBottom.weighty = 0.0;
		gbcBottom.insets.right = 0;
		gbcBottom.fill = GridBagConstraints.HORIZONTAL;
		
		panelBottom.add(addButton, gbcBottom);
		
		JButton removeButton = new JTranslatedButton("button.remove", IconFontSwing.createIcon(FontAwesome.MINUS,
																							 DefaultColor.REMOVE));
		
		++gbcBottom.gridy;
		
		panelBottom.add(removeButton, gbcBottom);
		
		JButton upButton = new JTranslatedButton("button.up", IconFontSwing.createIcon(FontAwesome.LONG_ARROW_UP));
		
		++gbcBottom.gridy;
		
		panelBottom.add(upButton, gbcBottom);
		
		JButton downButton = new JTranslatedButton("button.down", IconFontSwing.createIcon(FontAwesome.LONG_ARROW_DOWN));
		
		++gbcBottom.gridy;
		
		panelBottom.add(downButton, gbcBottom);
		
		// Down is enabled only while the last selected index can move down, and up only while the
		// first can move up, as judged by the list's own predicates.
		listDateFormats.addListSelectionListener(e -> {
			downButton.setEnabled(listDateFormats.canIncrement.test(listDateFormats.getMaxSelectionIndex()));
			
			upButton.setEnabled(listDateFormats.canDecrement.test(listDateFormats.getMinSelectionIndex()));
		});
		
		// INSERT mode makes drops land between entries rather than on them.
		listDateFormats.setDropMode(DropMode.INSERT);
		listDateFormats.setDragEnabled(true);
		listDateFormats.setTransferHandler(ReorderDropHandler.create(listDateFormats));
		
		panelTop.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,
																							  0,
																							  1,
																							  0,
																							  UIManager.getColor("Separator.foreground")),
															   BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		panelBottom.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		add(panelTop, BorderLayout.PAGE_START);
		add(panelBottom, BorderLayout.CENTER);
		
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final String s = JOptionPane.showInputDialog(self,
															  Translator.translate("config.online.add.message"),
															  Translator.translate("config.online.add.title"),
															  JOptionPane.QUESTION_MESSAGE);
				
				// A cancelled dialog returns null and an empty entry is ignored; a pattern that
				// fails validation shows an error instead of being added.
				if (s != null && !s.isEmpty())
					if (validateDateFormatPattern(s)) {
						// The new pattern goes to the list and to both combo boxes together, so it
						// can be chosen as a default before apply.
						lbModel.addElement(s);
						
						cbModelDate.addElement(s);
						cbModelExport.addElement(s);
					} else
						JOptionPane.showMessageDialog(self,
													   Translator.translate("config.online.add.errormessage"),
													   Translator.translate("error.title"),
													   JOptionPane.ERROR_MESSAGE);
				
			}
		});
		
		removeButton.addActionListener(e -> {
			// With nothing selected the value is null, which matches no entry, so the three
			// removals change nothing.
			final String value = listDateFormats.getSelectedValue();
			
			lbModel.removeElement(value);
			
			cbModelDate.removeElement(value);
			cbModelExport.removeElement(value);
		});
		
		upButton.addActionListener(e -> listDateFormats.swap(Utils.decrement));
		
		downButton.addActionListener(e -> listDateFormats.swap(Utils.increment));
		
		// Left alignment lines up the icons and labels of the four list buttons.
		Stream.of(upButton, downButton, addButton, removeButton)
			  .forEach(b -> b.setHorizontalAlignment(SwingConstants.LEFT));
		
		// Runs last, after all controls and models exist, to show the current config.
		setConfigValues();
	}
	
	/**
	 * A pattern counts as valid when SimpleDateFormat accepts it and can format the current time.
	 * For example, yyyy-MM-dd passes, while yyyy-bb fails because b is not a pattern letter and
	 * the constructor throws IllegalArgumentException. Callers pass only non-empty strings.
	 */
	private boolean validateDateFormatPattern(String pattern) {
		boolean isValid;
		
		try {
			final DateFormat format = new SimpleDateFormat(pattern);
			
			format.setLenient(false);
			
			format.format(new Date());
			
			isValid = true;
			
		} catch (IllegalArgumentException ignored) {
			isValid = false;
			
		}
		
		return isValid;
	}
	
	/**
	 * Copies every setting from the config into the controls. It runs at construction and on
	 * cancel, so cancel discards unsaved edits. The combo models are built anew from fresh copies
	 * of the format list each time. An exception goes to the holder's handler, and the steps after
	 * it are skipped.
	 */
	private void setConfigValues() {
		try {
			cbRememberGrid.setSelected(dk.getRememberGrid());
			// The field shows 100 divided by the stored modifier, e.g. 20 becomes 5. A modifier of
			// 0, stored by an earlier version, is taken as 1.
			itfUpdateMod.setValue(100 / Math.max(1, dk.getUpdateModifier()));
			itfTitleSize.setValue(dk.getTitleSize());
			itfLegendSize.setValue(dk.getLegendSize());
			itfLabelSize.setValue(dk.getLabelSize());
			itfTickCount.setValue(dk.getTickCount());
			itfTickSize.setValue(dk.getTickSize());
			
			cbModelDate = GuiUtil.defaultComboBoxModel(dk.getDateFormats());
			
			cbDefaultDateFormat.setModel(cbModelDate);
			cbDefaultDateFormat.setSelectedItem(dk.getDefaultDateFormat());
			
			cbModelExport = GuiUtil.defaultComboBoxModel(dk.getDateFormats());
			
			cbDefaultExportFormat.setModel(cbModelExport);
			cbDefaultExportFormat.setSelectedItem(dk.getDefaultExportFormat());
			
			// Cleared first, so reloading replaces the entries rather than appending to them.
			lbModel.clear();
			
			dk.getDateFormats().forEach(s -> lbModel.addElement(s));
		} catch (final Exception e) {
			dk.getExceptionHandler().processException(e);
		}
	}
	
	/**
	 * Writes every control back on apply. Each holder setter skips equal values, so only changed
	 * settings reach the config; both chart managers then redraw.
	 */
	private void putConfigValues() {
		dk.setRememberGrid(cbRememberGrid.isSelected());
		// Inverse of the conversion in setConfigValues. Integer division means it may not
		// round-trip: modifier 30 shows as 3 and is saved back as 33. The value is taken within
		// 1 to 100, so the stored modifier is at least 1.
		dk.setUpdateModifier(100 / Math.max(1, Math.min(100, itfUpdateMod.getValue())));
		dk.setTitleSize(itfTitleSize.getValue());
		dk.setLegendSize(itfLegendSize.getValue());
		dk.setLabelSize(itfLabelSize.getValue());
		dk.setTickCount(itfTickCount.getValue());
		dk.setTickSize(itfTickSize.getValue());
		// With an empty format list the selection is null, and that null is passed on as the
		// default.
		dk.setDefaultDateFormat((String) cbDefaultDateFormat.getSelectedItem());
		dk.setDefaultExportFormat((String) cbDefaultExportFormat.getSelectedItem());
		dk.setDateFormats(Collections.list(lbModel.elements()));
		
		dk.updateCharts();
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// arg must be one of the holder's messages; apply saves the controls and cancel reloads
		// them.
		switch ((ChartOnlineConfigMessages) arg) {
			case apply:
				putConfigValues();
				
				break;
			case cancel:
				setConfigValues();
				
				break;
			default:
				break;
			
		}
	}
}
