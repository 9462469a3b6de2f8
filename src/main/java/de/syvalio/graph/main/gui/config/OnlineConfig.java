/*
 * Shows a modal settings dialog for the plugins that the plugin manager reports as
 * online-configurable. The plugin list is copied once at construction, while each showModal call
 * builds a fresh dialog, dk and pr around that list.
 */
package de.syvalio.graph.main.gui.config;

import de.syvalio.graph.main.core.configuration.uc.MainConfig;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.gui.config.dk.OnlineConfigDk;
import de.syvalio.graph.main.gui.config.pr.OnlineConfigPr;
import de.syvalio.graph.main.plugins.IOnlineConfigurable;
import de.syvalio.graph.main.plugins.IPluginManager;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class OnlineConfig {
	
	private final List<IOnlineConfigurable> configs;
	private final IExceptionHandler handler;
	private OnlineConfigDk dk;
	
	
	public OnlineConfig(MainConfig config, IPluginManager plugins, IExceptionHandler handler) {
		this.configs = new ArrayList<>(plugins.getOnlineConfigurablePlugins());
		this.handler = handler;
	}
	
	
	public void showModal(JFrame parent) {
		JDialog dlg = new JDialog(parent, Translator.translate("settings"), true);
		dk = new OnlineConfigDk(configs, handler, dlg);
		
		OnlineConfigPr pr = new OnlineConfigPr(dk);
		dlg.getContentPane().setLayout(new BorderLayout());
		dlg.getContentPane().add("Center", pr);
		// With DO_NOTHING_ON_CLOSE, the close button alone no longer hides the dialog; the
		// listener below routes it to dk.cancel() instead.
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				dk.cancel();
			}
		});
		dlg.setLocationByPlatform(true);
		dlg.pack();
		GuiUtil.adjustScreen(GuiUtil.getMonitorNumber(parent), dlg);
		// The dialog is modal, so setVisible blocks until the dialog is hidden, and dispose runs
		// only after that.
		dlg.setVisible(true);
		dlg.dispose();
	}
}
