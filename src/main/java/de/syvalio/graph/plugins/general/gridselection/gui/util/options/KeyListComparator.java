/*
 * Orders strings by their position in a given list. A string missing from the list is appended to
 * it, so it sorts after every listed one, in order of first encounter.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.options;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("InstanceVariableMayNotBeInitialized")
public class KeyListComparator implements Comparator<String>, Serializable {

	private static final long serialVersionUID = -8678104926241602996L;
	private final List<String> optionorder;

	public KeyListComparator(final List<String> optionorder) {
		this.optionorder = optionorder;
	}

	@Override
	public int compare(final String o, final String o1) {
		return Integer.compare(this.getIndex(o), this.getIndex(o1));
	}

	/**
	 * Changes the caller's list, so that list must be modifiable. Example: with [a, b],
	 * compare("c", "a") appends c at index 2 and returns a positive result.
	 */
	private int getIndex(final String s) {

		int i = this.optionorder.indexOf(s);
		if (i == -1) {
			i = this.optionorder.size();
			this.optionorder.add(s);
		}
		return i;
	}

}
