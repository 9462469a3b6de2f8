/*
 * Hooks the iso-line settings into the online configuration dialog by pairing a model (dk) with a
 * panel (pr) that observes it. Each request for the component builds both from scratch, so the
 * panel shows the configuration's current values. applyChanges and cancelChanges only forward to
 * the model, which notifies the panel. They need getConfigureComponent to have run since the last
 * hide, because hide drops both references and a null dk throws.
 */
package de.syvalio.graph.plugins.isoline.gui.config;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.plugins.IOnlineConfigurable;
import de.syvalio.graph.plugins.isoline.core.pluginactions.uc.ConfigurableIsoLine;
import de.syvalio.graph.plugins.isoline.gui.config.dk.IsoLineOnlineConfigDk;
import de.syvalio.graph.plugins.isoline.gui.config.pr.IsoLineOnlineConfigPr;
import de.syvalio.gui.translation.Translator;

import javax.swing.JComponent;

/**
 * {@code IOnlineConfigurable} for the configuration of various properties of this plug-in.
 *
 */
public class IsoLineOnlineConfig implements IOnlineConfigurable{
	private final ConfigurableIsoLine config;
	private final IExceptionHandler handler;
	private IsoLineOnlineConfigDk dk;
	private IsoLineOnlineConfigPr pr;
	
	public IsoLineOnlineConfig(ConfigurableIsoLine config, IExceptionHandler handler){
		this.config = config;
		this.handler = handler;
	}

	@Override
	public void applyChanges() {
		dk.applyChanges();
	}

	@Override
	public void cancelChanges() {
		dk.cancelChanges();
	}

	@Override
	public void hide() {
		dk = null;
		pr = null;
	}

	@Override
	public JComponent getConfigureComponent() {
		// The panel registers itself as observer of this model in its constructor, so the model
		// must exist before the panel.
		dk  = new IsoLineOnlineConfigDk(config, handler);
		pr = new IsoLineOnlineConfigPr(dk);
		return pr;
	}

	@Override
	public String getTabName() {
		return Translator.translate("config.online.name.isoline");
	}

}
