/*
 * Observable model between the configuration panel and ConfigurableIsoLine. Getters and setters
 * pass straight through to the configuration, and applyChanges or cancelChanges broadcast a
 * message that observers act on.
 */
package de.syvalio.graph.plugins.isoline.gui.config.dk;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.isoline.core.pluginactions.uc.ConfigurableIsoLine;

import java.util.Observable;

import javax.swing.JPopupMenu;

/**
 * Observable model for the configuration of the various properties of this plug-in.
 *
 */
public class IsoLineOnlineConfigDk extends Observable{
	private final ConfigurableIsoLine config;
	private final IExceptionHandler handler;
	
	public IsoLineOnlineConfigDk(ConfigurableIsoLine config, IExceptionHandler handler){
		this.config = config;
		this.handler = handler;
	}
	

	public IExceptionHandler getExceptionHandler() {
		return handler;
	}


	public float getFactor() {
		return this.config.getFactor();
	}


	public void setFactor(float value) {
		// The configuration is written only when the value actually differs.
		if (config.getFactor()!=value){
			config.setFactor(value);
		}
		
	}


	public boolean getRememberGrid() {
		return this.config.isRememberPositions();
	}


	public void setRememberGrid(boolean value) {
		if (config.isRememberPositions()!=value){
			config.setRememberPositions(value);
		}
	}


	public boolean getUseSwing() {
		return this.config.isUseSwing();
	}

	public void setUseSwing(boolean value) {
		if (config.isUseSwing()!=value){
			config.setUseSwing(value);
		}

		// The popup default is set on every call, even if the flag was unchanged; it affects
		// JPopupMenus created afterwards.
		JPopupMenu.setDefaultLightWeightPopupEnabled(value);
	}


	public void applyChanges() {
		// setChanged is required; without it notifyObservers does not call any observer.
		setChanged();
		notifyObservers(IsoLineOnlineConfigMessages.apply);
	}


	public void cancelChanges() {
		setChanged();
		notifyObservers(IsoLineOnlineConfigMessages.cancel);
	}

}
