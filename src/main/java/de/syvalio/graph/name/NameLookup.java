/*
 * Singleton that registers this process in a JNDITable under its PID as a NamePDU and reads the
 * names of other processes from the same table. The constructor builds a default translated name
 * and binds the current NamePDU. setName rebinds it, getName looks names up by PID, and stop
 * removes this process's entry.
 */
package de.syvalio.graph.name;

import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.util.OSUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides access to a name lookup based on process id's.
 */
public final class NameLookup {

	private static final Logger logger = LoggerFactory.getLogger(NameLookup.class);

	private static final NameLookup instance = new NameLookup();

	/**
	 * Static, but set by the private constructor; currentName, otherValues, setName and stop all
	 * use this same object.
	 */
	private static NamePDU namePDU;

	private final JNDITable<NamePDU> lookup = new JNDITable<>();
	private final Translatable defaultName;

	private NameLookup() {
		logger.debug("starting name lookup");
		defaultName = createName();
		namePDU = new NamePDU(defaultName.translate());
		addName(namePDU);
	}

	public static String getName() {
		return getName(OSUtil.getPID());
	}

	public static void setName(String name) {
		// A null name falls back to the default name chosen at startup.
		if (name == null)
			name = instance.defaultName.translate();
		namePDU.setName(name);
		instance.addName(namePDU);
	}

	public static String getName(long pid) {
		final NamePDU namePDU = instance.lookup.get(Long.toString(pid));
		if (namePDU != null) {
			return namePDU.getName();
		}
		// An unknown PID gets a freshly generated name that is not stored.
		return getNewName().translate();
	}

	private static Translatable getNewName() {
		return instance.createName();
	}

	public static Collection<NamePDU> values() {
		return Collections.unmodifiableCollection(instance.lookup.values());
	}

	public static Collection<NamePDU> otherValues() {
		final ArrayList<NamePDU> names = new ArrayList<>(instance.lookup.values());
		// Removed by equality, so the result holds every bound entry except this process's own.
		names.remove(namePDU);
		return names;
	}

	public static ObservableList<NamePDU> observableList() {
		return instance.lookup.getList();
	}

	public static NamePDU currentName() {
		return namePDU;
	}

	public static void start() {
		// do nothing
	}

	public static void stop() {
		logger.debug("stopping name lookup service");
		instance.lookup.remove(namePDU.getPID());
	}

	public static void cleanUp() {
		instance.lookup.cleanUp();
	}

	private Translatable createName() {
		// Numbered from the current entry count: with two bound entries the key gets the argument
		// "3".
		return new TranslationKey("project", Integer.toString(lookup.size() + 1));
	}

	private void addName(NamePDU name) {
		logger.debug("adding name {} with pid {}", name, name.getPID());
		lookup.put(name.getPID(), name);
	}

}
