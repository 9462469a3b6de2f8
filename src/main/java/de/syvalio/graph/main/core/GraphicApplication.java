package de.syvalio.graph.main.core;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;

import de.syvalio.graph.main.core.configuration.uc.MainConfig;
import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.factory.WufiDataFactory;
import de.syvalio.graph.main.core.data.uc.FileManager;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.core.saveable.IWufiGraphPersister;
import de.syvalio.graph.main.core.saveable.uc.XMLWufiGraphPersister;
import de.syvalio.graph.main.core.template.IWufiGraphTemplateManager;
import de.syvalio.graph.main.core.template.uc.WufiGraphTemplateManager;
import de.syvalio.graph.main.plugins.IConfigurable;
import de.syvalio.graph.main.plugins.IGlobalData;
import de.syvalio.graph.main.plugins.IPlugin;
import de.syvalio.graph.main.plugins.IPluginApplication;
import de.syvalio.graph.main.plugins.IPluginManager;
import de.syvalio.graph.main.plugins.uc.GlobalData;
import de.syvalio.graph.main.plugins.uc.PluginApplication;
import de.syvalio.graph.main.plugins.uc.PluginManager;
import de.syvalio.graph.main.util.guiutil.statusbar.IStatusBar;
import de.syvalio.util.FindPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Joins the parts of the program: plugin manager, global data, file manager, persister, template
 * manager and the configuration of the main window and of the configurable plugins.
 */
public class GraphicApplication {

	private static final Logger logger = LoggerFactory.getLogger(GraphicApplication.class);

	private final IExceptionHandler handler;
	private final PluginManager pluginManager = new PluginManager();
	private final IGlobalData globalData = new GlobalData();
	private final IFileManager fileManager = new FileManager(new WufiDataFactory());
	private final IWufiGraphPersister persister = new XMLWufiGraphPersister();
	// The live list of the plugin manager, so plugins registered later take part.
	private final IWufiGraphTemplateManager templateManager = new WufiGraphTemplateManager(pluginManager.getTemplatePlugins());
	private final MainConfig mainConfig = new MainConfig();
	private final ConfigLoader configLoader = new ConfigLoader();

	private IPluginApplication pluginApplication;

	public GraphicApplication(IExceptionHandler handler) {
		this.handler = handler;
	}

	public IPluginManager getPluginManager() {
		return pluginManager;
	}

	public IFileManager getFileManager() {
		return fileManager;
	}

	public IExceptionHandler getExceptionHandler() {
		return handler;
	}

	public IGlobalData getGlobalData() {
		return globalData;
	}

	public MainConfig getMainConfig() {
		return mainConfig;
	}

	public IWufiGraphTemplateManager getTemplateManager() {
		return templateManager;
	}

	public IWufiGraphPersister getPersister() {
		return persister;
	}

	public ConfigLoader getConfigLoader() {
		return configLoader;
	}

	/**
	 * The services for the plugins; built on the first call with the status bar given then.
	 */
	public IPluginApplication getPluginApplication(IStatusBar statusBar) {
		if (pluginApplication == null) {
			pluginApplication = new PluginApplication(fileManager, globalData, handler, statusBar);
		}
		return pluginApplication;
	}

	/**
	 * The plugin manager keeps no configurable plugins, so they are kept here.
	 */
	public void registerPlugin(IPlugin plugin) {
		pluginManager.registerPlugin(plugin);
		if (plugin instanceof IConfigurable) {
			configLoader.configurables.add((IConfigurable) plugin);
		}
	}

	/**
	 * The main section first, then every configurable plugin; configurationLoaded is called only
	 * after all of them got the configuration.
	 */
	public void loadConfig(Config config) {
		mainConfig.computeConfig(config);
		for (IConfigurable configurable : configLoader.configurables) {
			configurable.computeConfig(config);
		}
		for (IConfigurable configurable : configLoader.configurables) {
			configurable.configurationLoaded();
		}
	}

	/**
	 * Converts an old XML configuration: every element below the root goes to the main section or
	 * the plugins that name it. The result is written to the user configuration file, because the
	 * caller renames the XML file afterwards.
	 */
	public void convertOldConfig(String xmlPath) throws ParserConfigurationException, SAXException, IOException {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlPath)).getDocumentElement();
		Config result = ConfigFactory.empty();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element section = (Element) node;
			if (mainConfig.getConfigSections().contains(section.getNodeName())) {
				result = result.withFallback(mainConfig.convertConfigSection(section));
			}
			for (IConfigurable configurable : configLoader.configurables) {
				Set<String> sections = configurable.getConfigSections();
				if (sections != null && sections.contains(section.getNodeName())) {
					Config converted = configurable.convertConfigSection(section);
					if (converted != null) {
						result = result.withFallback(converted);
					}
				}
			}
		}
		configLoader.write(result);
		logger.info("converted {} to {}", xmlPath, FindPath.getUserConfigGraph());
	}

	/**
	 * Writes the current configuration of the main window and of the configurable plugins to the
	 * user configuration file.
	 */
	public class ConfigLoader {

		private final List<IConfigurable> configurables = new ArrayList<>(4);

		private ConfigLoader() {
		}

		public void saveConfig() throws IOException {
			Config config = mainConfig.changeConfig();
			for (IConfigurable configurable : configurables) {
				Config changed = configurable.changeConfig();
				if (changed != null) {
					config = config.withFallback(changed);
				}
			}
			write(config);
		}

		private void write(Config config) throws IOException {
			File file = FindPath.getUserConfigGraph();
			file.getParentFile().mkdirs();
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
				writer.write(config.root().render(ConfigRenderOptions.defaults().setOriginComments(false).setJson(false)));
			}
		}
	}
}
