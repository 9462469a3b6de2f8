/*
 * Builds the online configuration panel: one tab per configurable object the kernel holds, and
 * apply, cancel and ok buttons that forward to the kernel, which applies or discards changes and
 * hides the enclosing dialog.
 */
package de.syvalio.graph.main.gui.config.pr;

import de.syvalio.graph.main.gui.config.dk.OnlineConfigDk;
import de.syvalio.graph.main.plugins.IOnlineConfigurable;
import de.syvalio.gui.JTranslatedButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/** Die Presentationklasse, die die {@link IOnlineConfigurable}-Objekte in Tabs konfigurierbar macht.
 */
public class OnlineConfigPr extends JPanel implements Observer {

	private static final long serialVersionUID = -2992118594662749582L;

	private final OnlineConfigDk dk;

	/** Erzeugt das Presentationlayer.
	 * @param dialogkernel das Dialogkernel
	 */
	public OnlineConfigPr(OnlineConfigDk dialogkernel) {
		this.dk = dialogkernel;
		// The panel observes the kernel, but update ignores every notification, so its content is
		// fixed once built.
		this.dk.addObserver(this);
		setLayout(new BorderLayout());

		JTabbedPane tabpane = new JTabbedPane();
		add(tabpane, BorderLayout.CENTER);

		for(IOnlineConfigurable config : dk.getConfigComponents()) {
			// Tabs follow the order of the kernel's list, and each component sits in its own
			// scroll pane.
			tabpane.add(config.getTabName(), new JScrollPane(config.getConfigureComponent()));
		}

		JPanel panel = new JPanel();
		// TRAILING aligns the buttons to the end edge, which is the right side in left-to-right
		// locales.
		panel.setLayout(new FlowLayout(FlowLayout.TRAILING));

		JButton b = new JTranslatedButton("button.apply");
		// Apply keeps the dialog open; cancel and ok both close it through the kernel.
		b.addActionListener(e -> dk.apply());
		panel.add(b);
		b = new JTranslatedButton("button.cancel");
		b.addActionListener(e -> dk.cancel());
		panel.add(b);
		b = new JTranslatedButton("button.ok");
		b.addActionListener(e -> dk.ok());
		panel.add(b);

		add(panel, BorderLayout.PAGE_END);
	}

	@Override
	public void update(Observable o, Object arg) {
	}

}
