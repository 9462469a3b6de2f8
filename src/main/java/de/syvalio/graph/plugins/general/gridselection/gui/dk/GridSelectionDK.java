/*
 * Model behind the grid-selection dialog. It holds the chosen file, type, module, option map and
 * positions, and reports changes to its observers as GridSelectionMessages. Either
 * displayGraphicCreate method opens the dialog: it selects the file, which rebuilds the usable
 * types and modules, then selects the type and emits displayGrid, displayOptions and
 * displayGraphicCreate. getOptions assembles the map the view edits and records which keys stay
 * read-only. createGraphic validates the edited map and the positions and either emits an error
 * message or stores both and emits create, then hideGridSelection.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.dk;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.plugins.uc.AbstractTemplate;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.IGridSelectionData;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.graph.plugins.general.gridselection.gui.util.SelectionType;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.GridConfigurationProperty;
import de.syvalio.graph.plugins.general.util.CheckUtils;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Observable;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridSelectionDK extends Observable {

	private static final Logger logger = LoggerFactory.getLogger(GridSelectionDK.class);

	private final IFileManager fileManager;
	private final IGridSelectionData selectionData;
    private final IExceptionHandler handler;
    private final GridConfigurationProperty configuration;

    /**
     * Null until a type is chosen; reset to null when the selected file no longer offers it.
     */
    private IType type;
    /**
     * Sorted by IType.compareTo, i.e. translated name; holds only leaf types that work with the
     * current file.
     */
    private final Set<IType> types;
    private IModules module;
	private IWufiData data;
    /**
     * Last map built by getOptions, accepted by createGraphic or passed in for editing; in fixed
     * mode its values override the assembled defaults.
     */
    private Map<String, Object> options;
    /**
     * Null means no positions are remembered; it is dropped whenever a different file is selected.
     */
    private Set<Selection> positions;

    private final Set<IModules> modules;
    /**
     * Filled by getOptions, so it stays null until getOptions has run with a module set.
     */
    private Set<String> notEditable;
    /**
     * True when the dialog was opened with an existing option map to edit.
     */
    private boolean fixedType;
    private boolean isUser;
    private SelectionType selectiontype;

    @Nullable
    private String title;

    public GridSelectionDK(IFileManager fileManager, IGridSelectionData selectionData, IExceptionHandler handler, GridConfigurationProperty gridConfiguration){
        this.fileManager = fileManager;
        this.configuration = gridConfiguration;
        this.selectionData = selectionData;
        this.types = new TreeSet<>();
        this.options = new HashMap<>();
        this.modules = new TreeSet<>();
        this.handler = handler;
    }

    public IExceptionHandler getExceptionHandler() {
        return handler;
    }

    /**
     * Flattens the type tree depth-first. Nodes with subtypes are never kept themselves, and
     * leaves are kept only if CheckUtils.isWorking accepts them for the current file. Example: A
     * with subtypes B (leaf) and C (holding leaf D) yields {B, D} when both work.
     */
    private Set<IType> unfoldRecursiveList(List<IType> list) {
    	Set<IType> unfolded = new TreeSet<>();
    	for(IType type : list) {
    		if(type.getSubtypes().isEmpty()){
    			if(CheckUtils.isWorking(data, type.getOptions())) {
    			    unfolded.add(type);
                }
    		} else {
    			unfolded.addAll(unfoldRecursiveList(type.getSubtypes()));
    		}
    	}
    	return unfolded;
    }

	/**
	 * Returns null while no file is selected.
	 */
	public IGrid getGrid() {
    		IGrid grid = null;
    		if(data != null) {
    			grid = data.getGrid();
    		}
    		return grid;
    }

	public Collection<IWufiData> getFiles() {
		return fileManager.getFiles();
	}

	public IWufiData getFile() {
		return data;
	}

	public Collection<IType> getTypes() {
		return types;
	}

	public IType getType() {
		return type;
	}

	/**
	 * Requires a selected type; with none it throws NullPointerException.
	 */
	public String getDescription() {
		return Translator.translate(type.getDescription());
	}

	public Collection<IModules> getModules() {
		return modules;
	}

	public IModules getModule() {
		return module;
	}

    /**
     * Positions and date fitting apply only when the file actually changes. The type and module
     * lists are rebuilt on every call, and a type or module the new file does not support is
     * cleared before the three notifications go out.
     */
    public void setSelectedFile(IWufiData wufiData) {
        if(!Objects.equals(this.data, wufiData)) {
            this.positions = null;
            // Dates of the old file outside the new file's period become ones inside it.
            if (wufiData != null && wufiData.hasData()) {
                AbstractTemplate.fitDates(options, wufiData);
            }
        }
        this.data = wufiData;
        setSelectableTypesAndModules();

        if (type != null && !types.contains(type)) {
            type = null;
        }
        if (module != null && !modules.contains(module)) {
            module = null;
        }
        // Observable clears its changed flag after each notification, so setChanged must precede
        // every notifyObservers or later messages are silently dropped.
        setChanged();
        notifyObservers(GridSelectionMessages.displayGrid);
        setChanged();
        notifyObservers(GridSelectionMessages.displayOptions);
        setChanged();
        notifyObservers(GridSelectionMessages.fileChanged);
    }

	/**
	 * displayOptions is always sent; displayGrid only when the module really changed.
	 */
	public void setSelectedModule(final IModules newModule) {
		boolean changed = !Objects.equals(module, newModule);
		this.module = newModule;
		this.selectiontype = selectionData.getSelectionType(this.module);
		setChanged();
		notifyObservers(GridSelectionMessages.displayOptions);
		if (changed) {
			setChanged();
			notifyObservers(GridSelectionMessages.displayGrid);
		}
	}

	/**
	 * The type's own module replaces the current one only if it is non-null. Remembered positions
	 * are cleared in place only when an earlier, non-null selection type differs from the new one,
	 * so a first selection keeps them.
	 */
	public void setSelectedType(final IType type) {
		this.type = type;

		final IModules module = type.getModule();
        if (module != null) {
            this.module = module;
        }
		SelectionType oldsel = this.selectiontype;
		this.selectiontype = selectionData.getSelectionType(this.module);

		if (oldsel != null && this.selectiontype != oldsel && this.positions != null) {
            this.positions.clear();
        }
		setChanged();
		notifyObservers(GridSelectionMessages.displayType);
	}

	public boolean isUserDefinedType(){
    	return selectionData.isUserDefinedType(type);
	}

	public boolean isFixedType() {
		return fixedType;
	}

	/**
	 * Returns an empty map when no module is set. With a loaded file, each date key present is
	 * replaced by the file's calculation period: e.g. "startdate" sets startdate and
	 * startdatestart to the file start, startdateend to the file end, and offset to its offset.
	 * Result-type lists are narrowed to the results the file has enabled.
	 */
	public Map<String, Object> getSettings() {
		Map<String, Object> settings = new HashMap<>();
		if (module == null) {
			return settings;
		}

		settings.putAll(selectionData.getSettingsForModule(module));
		
		if(data != null &&  data.hasData()) {
			if(settings.containsKey("startdate")) {
				settings.put("startdate", data.getCalcInfo().getStartDate());
				settings.put("startdatestart", data.getCalcInfo().getStartDate());
				settings.put("startdateend", data.getCalcInfo().getEndDate());
				settings.put("offset", data.getCalcInfo().getOffset());
			}
			if(settings.containsKey("enddate")) {
				settings.put("enddate", data.getCalcInfo().getEndDate());
				settings.put("enddatestart", data.getCalcInfo().getStartDate());
				settings.put("enddateend", data.getCalcInfo().getEndDate());
				settings.put("offset", data.getCalcInfo().getOffset());
			}
			if(settings.containsKey("date")) {
				settings.put("date", data.getCalcInfo().getEndDate());
				settings.put("datestart", data.getCalcInfo().getStartDate());
				settings.put("dateend", data.getCalcInfo().getEndDate());
				settings.put("offset", data.getCalcInfo().getOffset());
			}
			if(settings.containsKey("restype")) {
				settings.put("restype", correctResTypeList(settings.get("restype")));
			}
			if(settings.containsKey("restypex")) {
				settings.put("restypex", correctResTypeList(settings.get("restypex")));
			}
			if(settings.containsKey("restypey")) {
				settings.put("restypey", correctResTypeList(settings.get("restypey")));
			}
		}
		return settings;
	}

	/**
	 * Copies the elements into a new list, so the filter changes the copy rather than the list
	 * held in the module's settings.
	 */
	private List<IResults> correctResTypeList(Object object) {
		List<IResults> results = new ArrayList<>();
		for (Object o : (List)object ) {
			results.add((IResults)o);
		}
		correctResTypeList(results);
		return results;
	}

	/**
	 * Keeps only results whose option is TRUE; a missing entry counts as disabled. Example: [A, B]
	 * with {A=true} leaves [A]. The loop runs backwards so removals do not shift entries not yet
	 * visited.
	 */
	private void correctResTypeList(List<IResults> resTypes) {
		Map<IResults, Boolean> options = data.getCalcInfo().getResultOptions();
        for(int i = resTypes.size()-1; i >= 0; i--) {
        	IResults results = resTypes.get(i);
            Boolean value = options.get(results);
            if(value == null || value.booleanValue() == false) {
                resTypes.remove(results);
            }
        }
	}

	/**
	 * Builds the option map in layers: series defaults, then the type's options, then module
	 * settings. The file's dates come next, then the title and translated string values. In fixed
	 * mode the stored values are laid over these, "color" is moved to "color.start" and
	 * defaultName is filled. Finally it sets notEditable and stores and returns the result as
	 * this.options.
	 */
	public Map<String, Object> getOptions() {
		Map<String, Object> options = DefaultSettings.defaultSeries();
		// Without a module nothing else runs, so notEditable and this.options keep their previous
		// values.
		if(module == null) {
			return new HashMap<String, Object>(4);
		}
		if(type != null) {
			options.putAll(type.getOptions());
		}

		Map<String, Object> settings = selectionData.getSettingsForModule(module);
		for(Entry<String, Object> e : settings.entrySet()) {
			String setting = e.getKey();
			switch (setting) {
			// Axis choices always come from the module settings and replace any earlier value.
			case "xaxis":
			case "yaxis":
				options.put(setting, e.getValue());
				break;
			// Gradient colors from the module are only defaults and never replace a value set by
			// the type.
			case "color.start":
			case "color.mid":
			case "color.end":
				if(!options.containsKey(setting)) {
					options.put(setting, e.getValue());
				}
				break;
			default:
				if(!options.containsKey(setting)) {
					// An empty Optional marks a value still to be filled in; createGraphic rejects
					// it until the user supplies one.
					options.put(setting, Optional.empty());
				}
				break;
			}
		}
		if(hasData()) {
			if(options.containsKey("startdate")) {
				options.put("startdate", data.getCalcInfo().getStartDate());
			}
			if(options.containsKey("enddate")) {
				options.put("enddate", data.getCalcInfo().getEndDate());
			}
			if(options.containsKey("date")) {
				options.put("date", data.getCalcInfo().getEndDate());
			}
		}
		
		if(title != null) {
			options.put("title", title);			
		}

        // Putting to an existing key replaces only its value, so iterating and replacing here does
        // not change the map's structure.
        for(Entry<String, Object> entry : options.entrySet()) {
            Object o = entry.getValue();
            if(o instanceof String) {
                String val = (String) o;
                String translate = Translator.translate(val);
                options.put(entry.getKey(), translate);
            }
        }

		// Only keys already in the assembled map are overridden. A color stored as a String is
		// parsed as an integer RGB value, e.g. "255" becomes new Color(255).
		if(fixedType) {
			for (String option : options.keySet()) {
				// override from object
				if(!this.options.containsKey(option)) {
					continue;
				}
				Object o = this.options.get(option);
				if(option.startsWith("color")) {
					final Color c;
					if(o instanceof String) {
						c = new Color(Integer.parseInt((String)o));
					} else {
						c = (Color)o;
					}
					options.put(option, c);
				} else {
					options.put(option, o);
				}
			}
		}

		// With gradient colors present, the single "color" key is removed and its value becomes
		// color.start; a value that is neither String nor Color is dropped.
		if(options.containsKey("color.start")) {
			Object o = options.remove("color");
			if (o != null) {
				if (o instanceof String) {
	                options.put("color.start",new Color(Integer.parseInt((String) o)));
	            } else if (o instanceof Color) {
	                final Color c = (Color) o;
					options.put("color.start", c);
	            }
			}
		}
		// defaultName keeps the name only when no defaultName exists yet.
		if(!options.containsKey("defaultName") && options.containsKey("name")) {
			options.put("defaultName", options.get("name"));
		}
		
		// User-defined types take their read-only keys from the module, built-in types from the
		// type itself.
		if(selectionData.isUserDefinedType(type)) {
			notEditable = selectionData.getNotEditableOptions(module, fixedType);
		} else {
			notEditable = selectionData.getNotEditableOptions(type, fixedType);
		}
		
		// Without loaded data every option is read-only.
		if(!hasData()) {
			notEditable.addAll(options.keySet());
		}
		
		this.options = new TreeMap<>(options);
		return this.options;
	}

	public SelectionType getSelectionType() {
		return selectiontype;
	}

	public Set<Selection> getPositions() {
		return positions;
	}

	public Map<String, Object> getSelectionOptions() {
		return options;
	}

	public IWufiData getData() {
		return data;
	}

	public Set<String> getNotEditable() {
		return notEditable;
	}

    /**
     * Checks run in order: any null, empty Optional or empty String value gives showOptionError;
     * empty positions give showPositionsError; a restype, restypex or restypey not enabled in the
     * file gives showDataError. Only when all pass are the options and positions stored and create
     * then hideGridSelection sent. A type and a loaded file must be set before the call.
     */
    public void createGraphic(Map<String, Object> options, Set<Selection> positions) {
		logger.debug("creating graphic for type {} ({}) on positions {}", type.name(), type.translate(), positions);

		// Adds type and module to the caller's map, so the null check below also catches a missing
		// module.
		options.put(IType.TYPE, type);
		options.put("module", module);

		boolean denyOptions = false;
		for(Entry<String, Object> entry : options.entrySet()) {
			Object val = entry.getValue();
			if(val == null ) {
				denyOptions = true;
				break;
			}
			if(val instanceof Optional && !((Optional<?>)val).isPresent()) {
				denyOptions = true;
				break;
			}
			if (!(val instanceof String)) {
				continue;
			}
			String ss = (String)val;
			if(ss.isEmpty()) {
				denyOptions = true;
				break;
			}
		}
		if(denyOptions) {
			setChanged();
			notifyObservers(GridSelectionMessages.showOptionError);
			return;
		} if(positions.isEmpty()) {
			setChanged();
			notifyObservers(GridSelectionMessages.showPositionsError);
			return;
		}
		boolean dataError = false;
		// Here each result-type key holds a single IResults, unlike the lists that getSettings
		// returns.
		Map<IResults, Boolean> resultOptions = data.getCalcInfo().getResultOptions();
		if(options.containsKey("restype")) {
			IResults result = (IResults) options.get("restype");
			if(!resultOptions.get(result)) {
				dataError = true;
			}
		}
		if(options.containsKey("restypex")) {
			IResults results = (IResults) options.get("restypex");
			if(!resultOptions.get(results)) {
				dataError = true;
			}
		}
		if(options.containsKey("restypey")) {
			IResults results = (IResults) options.get("restypey");
			if(!resultOptions.get(results)) {
				dataError = true;
			}
		}
		if(dataError) {
			setChanged();
			notifyObservers(GridSelectionMessages.showDataError);
			return;
		}

		this.options = new TreeMap<>(options);
		this.positions = positions;
		setChanged();
		notifyObservers(GridSelectionMessages.create);
		setChanged();
		notifyObservers(GridSelectionMessages.hideGridSelection);
	}

	/**
	 * Hides the dialog but keeps file, type, options and positions for the next opening.
	 */
	public void cancel() {
		setChanged();
		notifyObservers(GridSelectionMessages.hideGridSelection);
	}

	/**
	 * Rebuilds both selectable sets for the current file; a module stays selectable only if its
	 * settings work with that file.
	 */
	private void setSelectableTypesAndModules() {
    	types.clear();
		types.addAll(unfoldRecursiveList(selectionData.getTypes()));
		final Set<IModules> modulesSet = selectionData.getModules();
		modules.clear();
		for(IModules m : modulesSet) {
			boolean working = CheckUtils.isWorking(data, selectionData.getSettingsForModule(m));
			if(working) {
				modules.add(m);
			}
		}
	}

	/**
	 * Opens the dialog to edit an existing graphic, so the options map must contain "module". The
	 * file is set first because that rebuilds the lists and may reset the module; the module from
	 * options is applied afterwards. If the file offers no types, the given type and its module
	 * are added so the lists are not empty.
	 */
	public void displayGraphicCreate(IType type, IWufiData data, Map<String, Object> options, Set<Selection> positions, boolean user) {
		isUser = user;
		setSelectedFile(data);

		if(types.isEmpty()) {
			types.add(type);			
			modules.add(type.getModule());
		}
    	fixedType = true;
    	this.options = new TreeMap<>(options);
		this.module = (IModules) options.get("module");
    	this.selectiontype = selectionData.getSelectionType(this.module);
    	// The module and type keys are removed from the stored copy because createGraphic adds
    	// them back.
    	this.options.remove("module");
		this.options.remove(IType.TYPE);
		this.positions = positions;
		setSelectedType(type);
		show();
	}

	/**
	 * Opens the dialog for a new graphic: any edit mode ends, the title is kept for getOptions,
	 * and positions are dropped unless the configuration says to remember them.
	 */
	public void displayGraphicCreate(IType type, IWufiData data, boolean user, @Nullable String title) {
		isUser = user;
		fixedType = false;
		this.title = title;
		if(!configuration.isRememberPositions()) {
			positions = null;
		}
		setSelectedFile(data);
		setSelectedType(type);
		show();
	}

    private void show() {
        setChanged();
        notifyObservers(GridSelectionMessages.displayGrid);
        setChanged();
        notifyObservers(GridSelectionMessages.displayOptions);
        setChanged();
        notifyObservers(GridSelectionMessages.displayGraphicCreate);
    }

	public boolean hasData() {
		return data != null && data.hasData();
	}

	public boolean isUser() {
		return isUser;
	}

	public Comparator<String> getKeyComparator() {
		return selectionData.getKeyComparator();
	}

    public GridConfigurationProperty getConfiguration() {
        return configuration;
    }

    /**
     * Falls back from a fixed ID when no type is chosen, to the type's help ID, then to the
     * module's; it returns null when the type has none and no module is set.
     */
    public String getOptionsHelpID() {
		if(type == null) {
			return "trBereichsauswahlEinstellungenAreaSelectionSettings";
		}
		String helpID = type.helpID();
		if(helpID == null && module != null) {
			helpID = module.helpID();
		}
		return helpID;
	}

	public String helpID() {
		return this.selectionData.helpID();
	}
}
