package de.syvalio.graph.main.core.configuration.uc;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigValueFactory;

import de.syvalio.graph.main.gui.config.WindowPositionConfig;
import de.syvalio.graph.main.plugins.IConfigurable;
import de.syvalio.graph.main.util.guiutil.filefilter.Wufi1dFiles;
import de.syvalio.graph.main.util.guiutil.filefilter.Wufi2dFiles;
import de.syvalio.graph.main.util.guiutil.filefilter.WufiFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Settings of the main window, kept in the "main" section of the configuration. All values are
 * valid before the configuration is loaded, because the main window is built first. Observers
 * get "usedfiles" when the last-used list changes and "displayTime" when the status bar time
 * changes.
 */
public class MainConfig extends Observable implements IConfigurable {

	public static final String SECTION = "main";

	private final Map<String, FileFilter> fileFilters = new HashMap<>();

	private final List<File> usedFiles = new ArrayList<>();

	private int monitorId = 0;

	private File defaultDir = new File(System.getProperty("user.home"));

	private File templateDir = new File(System.getProperty("user.home"));

	private FileFilter defaultFileFilter;

	private int maxUsedFiles = 10;

	private int displayTime = 1000;

	public MainConfig() {
		// Filters are stored in the configuration by their class name.
		for (FileFilter filter : new FileFilter[] { new WufiFiles(), new Wufi1dFiles(), new Wufi2dFiles() }) {
			fileFilters.put(filter.getClass().getSimpleName(), filter);
		}
		defaultFileFilter = fileFilters.get(WufiFiles.class.getSimpleName());
	}

	public int getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(int monitorId) {
		this.monitorId = monitorId;
	}

	public File getDefaultDir() {
		return defaultDir;
	}

	/**
	 * A null directory keeps the current one.
	 */
	public void setDefaultDir(File defaultDir) {
		if (defaultDir != null) {
			this.defaultDir = defaultDir;
		}
	}

	public File getTemplateDir() {
		return templateDir;
	}

	public void setTemplateDir(File templateDir) {
		if (templateDir != null) {
			this.templateDir = templateDir;
		}
	}

	public FileFilter getDefaultFileFilter() {
		return defaultFileFilter;
	}

	public void setDefaultFileFilter(FileFilter defaultFileFilter) {
		if (defaultFileFilter != null) {
			this.defaultFileFilter = defaultFileFilter;
		}
	}

	/**
	 * The result follows the order of the filters, i.e. their translated descriptions.
	 */
	public Collection<FileFilter> getSortedFileFilters() {
		return new TreeSet<>(fileFilters.values());
	}

	public int getDisplayTime() {
		return displayTime;
	}

	public List<File> getLastUsedFiles() {
		return new ArrayList<>(usedFiles);
	}

	/**
	 * The file moves to the top of the list; the oldest entries beyond the maximum drop out.
	 */
	public void addUsedFile(File file) {
		usedFiles.remove(file);
		usedFiles.add(0, file);
		while (usedFiles.size() > maxUsedFiles) {
			usedFiles.remove(usedFiles.size() - 1);
		}
		setChanged();
		notifyObservers("usedfiles");
	}

	@Override
	public Set<String> getConfigSections() {
		return Collections.singleton(SECTION);
	}

	@Override
	public void computeConfig(Config configuration) {
		if (!configuration.hasPath(SECTION)) {
			return;
		}
		Config config = configuration.getConfig(SECTION);
		monitorId = config.getInt("monitorId");
		WindowPositionConfig.monitorNumber().set(monitorId);
		defaultDir = toDir(config.getString("defaultDir"), defaultDir);
		templateDir = toDir(config.getString("templateDir"), templateDir);
		defaultFileFilter = fileFilters.getOrDefault(config.getString("fileFilter"), defaultFileFilter);
		maxUsedFiles = config.getInt("maxUsedFiles");
		usedFiles.clear();
		config.getStringList("usedFiles").stream().limit(maxUsedFiles).map(File::new).forEach(usedFiles::add);
		setChanged();
		notifyObservers("usedfiles");

		int time = config.getInt("displayTime");
		// The status bar uses the time as a timer period, so it must be positive.
		if (time > 0 && time != displayTime) {
			displayTime = time;
			setChanged();
			notifyObservers("displayTime");
		}
	}

	@Override
	public void configurationLoaded() {
	}

	@Override
	public Config changeConfig() {
		String filter = fileFilters.entrySet().stream().filter(e -> Objects.equals(e.getValue(), defaultFileFilter))
				.map(Map.Entry::getKey).findFirst().orElse(WufiFiles.class.getSimpleName());
		Map<String, Object> values = new HashMap<>();
		values.put("monitorId", monitorId);
		values.put("defaultDir", defaultDir.getAbsolutePath());
		values.put("templateDir", templateDir.getAbsolutePath());
		values.put("fileFilter", filter);
		values.put("maxUsedFiles", maxUsedFiles);
		values.put("usedFiles", usedFiles.stream().map(File::getAbsolutePath).collect(Collectors.toList()));
		values.put("displayTime", displayTime);
		return ConfigFactory.empty().withValue(SECTION, ConfigValueFactory.fromMap(values));
	}

	/**
	 * The old XML section carries the values as attributes of the element "main" and the
	 * last-used files as child elements "usedFile"; missing attributes keep the current value.
	 */
	@Override
	public Config convertConfigSection(Element section) {
		if (Objects.equals(SECTION, section.getNodeName())) {
			if (!section.getAttribute("monitorId").isEmpty()) {
				monitorId = Integer.parseInt(section.getAttribute("monitorId"));
			}
			defaultDir = toDir(section.getAttribute("defaultDir"), defaultDir);
			templateDir = toDir(section.getAttribute("templateDir"), templateDir);
			if (!section.getAttribute("displayTime").isEmpty()) {
				displayTime = Integer.parseInt(section.getAttribute("displayTime"));
			}
			NodeList files = section.getElementsByTagName("usedFile");
			for (int i = files.getLength() - 1; i >= 0; i--) {
				addUsedFile(new File(files.item(i).getTextContent().trim()));
			}
		}
		return changeConfig();
	}

	private static File toDir(String path, File current) {
		return path == null || path.isEmpty() ? current : new File(path);
	}
}
