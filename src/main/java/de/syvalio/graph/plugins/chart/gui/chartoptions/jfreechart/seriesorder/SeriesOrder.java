/*
 * Panel for reordering a chart's series. modify(IChart) copies the chart's series into a list
 * model and keeps the chart. The user then rearranges entries with the up and down buttons or by
 * dragging within the list. modify() writes the model's current order back to the chart. The
 * model, the list and the chart field are shared by these steps, so modify(IChart) must run before
 * modify().
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.seriesorder;

import de.syvalio.graph.main.util.Utils;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.ReorderDropHandler;
import de.syvalio.gui.SwappableList;
import de.syvalio.util.gui.IconFontSwing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

import jiconfont.icons.FontAwesome;

public class SeriesOrder extends JPanel implements ISeriesOrder
{
	private static final long serialVersionUID = -576807143737844542L;
	
	private final SwappableList<ISeries> list;
	private final JButton bup;
	private final JButton bdown;
	/**
	 * One model backs the list for the panel's whole life; it is refilled on each load and read on
	 * write-back.
	 */
	private DefaultListModel<ISeries> model = new DefaultListModel<>();
	private IChart chart;
	
	public SeriesOrder()
	{
		list = new SwappableList<>(model);
		
		bup = new JTranslatedButton("button.up", IconFontSwing.createIcon(FontAwesome.LONG_ARROW_UP));
		bup.addActionListener((ActionEvent e) -> list.swap(Utils.decrement));
		
		bdown = new JTranslatedButton("button.down", IconFontSwing.createIcon(FontAwesome.LONG_ARROW_DOWN));
		bdown.addActionListener((ActionEvent e) -> list.swap(Utils.increment));
		
		// With several rows selected, the last selected index decides whether down is allowed and
		// the first decides whether up is allowed, since those rows reach an end of the list
		// first.
		list.addListSelectionListener((ListSelectionEvent e) -> {
			bdown.setEnabled(list.canIncrement.test(list.getMaxSelectionIndex()));
			bup.setEnabled(list.canDecrement.test(list.getMinSelectionIndex()));
		});
		
		// Insert drops with the reorder handler let rows be moved by dragging within the list.
		list.setDropMode(DropMode.INSERT);
		list.setDragEnabled(true);
		list.setTransferHandler(ReorderDropHandler.create(list));
		
		setLayoutAndComponents();
	}
	
	private void setLayoutAndComponents()
	{
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(gridbag);

		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.CENTER;

		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 4;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		add(list);
		gridbag.setConstraints(list, c);
		
		// The filler panels above and below the buttons take all spare height (weighty 5), which
		// keeps the buttons centred beside the list; the list spans all four rows and takes all
		// spare width.
		JPanel empty = new JPanel();
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 5;
		add(empty);
		gridbag.setConstraints(empty, c);

		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(bup);
		gridbag.setConstraints(bup, c);
		
		c.gridx = 1;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(bdown);
		gridbag.setConstraints(bdown, c);
		
		empty = new JPanel();
		c.gridx = 1;
		c.gridy = 3;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 5;
		add(empty);
		gridbag.setConstraints(empty, c);
	}
	
	@Override
	public void modify(IChart chart)
	{
		// Clearing first means that loading a chart with 3 series twice leaves 3 entries, not 6.
		model.clear();
		for (ISeries sery : chart.getSeries())
		{
			model.addElement(sery);
		}
		list.setModel(model);
		this.chart = chart;
	}

	@Override
	public boolean modify()
	{
		try
		{
			// If modify(IChart) never ran, chart is null and the resulting exception is caught, so
			// the call returns false; any failure inside setSeriesOrder also yields false instead
			// of propagating.
			chart.setSeriesOrder(Collections.list(model.elements()));
			return true;
		}
		catch (Exception ignored) {
			return false;
		}
	}


}
