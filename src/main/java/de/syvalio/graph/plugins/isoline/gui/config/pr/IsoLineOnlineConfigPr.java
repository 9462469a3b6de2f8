/*
 * Swing panel showing the remember-grid and use-swing checkboxes and a factor field in a
 * two-column GridBag grid. It registers with the model on construction and fills its widgets from
 * it. When the model broadcasts apply it copies widget values into the model, and on cancel it
 * reloads them from the model, discarding edits.
 */
package de.syvalio.graph.plugins.isoline.gui.config.pr;

import de.syvalio.graph.main.util.guiutil.textfields.FloatTextField;
import de.syvalio.graph.plugins.isoline.gui.config.dk.IsoLineOnlineConfigDk;
import de.syvalio.graph.plugins.isoline.gui.config.dk.IsoLineOnlineConfigMessages;
import de.syvalio.gui.translation.Translator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * {@code JPanel} for the configuration of various properties of this plug-in.
 *
 */
public class IsoLineOnlineConfigPr extends JPanel implements Observer{
	private static final long serialVersionUID = 7678538720955010816L;
	private final IsoLineOnlineConfigDk dk;
	
	private final JCheckBox cbRememberGrid;
	private final JCheckBox cbUseSwing;
	private final FloatTextField ftfFactor;
	

	public IsoLineOnlineConfigPr(IsoLineOnlineConfigDk dk){
		this.dk = dk;
		this.dk.addObserver(this);
		GridBagConstraints c = new GridBagConstraints();
		
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		cbRememberGrid = new JCheckBox(Translator.translateHtml("config.online.label.rememberGrid"));
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 0, 0);
		c.gridx = 0;
		c.gridy = 0;
		// Both checkboxes span the two columns; the label and the field below use one column each.
		c.gridwidth = 2;
		this.add(cbRememberGrid,c);
		
		cbUseSwing = new JCheckBox(Translator.translateHtml("config.online.label.useSwing"));
		c.gridy++;
		this.add(cbUseSwing,c);
		
		JLabel lFactor= new JLabel(Translator.translateHtml("config.online.label.factor"));
		c.gridy++;
		c.gridwidth = 1;
		this.add(lFactor, c);
		
		ftfFactor = new FloatTextField(0, 4);
		c.gridx++;
		// Only the field column takes extra width, while fill NONE keeps the field at its
		// preferred size.
		c.weightx = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		// This changes the Insets object set earlier on c, so the filler row also gets the left
		// gap; components already added are unaffected, because GridBagLayout copies the
		// constraints on add.
		c.insets.left=5;
		this.add(ftfFactor,c);
		
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 2;
		c.weighty = 1;
		c.weightx = 0;
		// The filler row with weighty 1 takes the leftover height and keeps the controls at the
		// top.
		this.add(Box.createHorizontalBox(),c);
		
		setConfigValues();
		
		
	}

	private void setConfigValues() {
		// Errors while reading the configuration go to the exception handler instead of escaping
		// the constructor or update.
		try{
			cbRememberGrid.setSelected(dk.getRememberGrid());
			cbUseSwing.setSelected(dk.getUseSwing());
			ftfFactor.setValue(dk.getFactor());
		}catch(Exception e){
			dk.getExceptionHandler().processException(e);
		}
	}
	private void putConfigValues(){
		dk.setRememberGrid(cbRememberGrid.isSelected());
		dk.setUseSwing(cbUseSwing.isSelected());
		dk.setFactor(ftfFactor.getValue());
	}

	@Override
	public void update(Observable o, Object arg) {
		// The cast assumes every notification carries an IsoLineOnlineConfigMessages value; a null
		// argument would throw in the switch.
		switch ((IsoLineOnlineConfigMessages) arg){
		case apply:
			// Pushes through the model's setters, so use-swing also updates the popup default even
			// if unchanged.
			putConfigValues();
			break;
		case cancel:
			setConfigValues();
			break;
		}
	}

}
