package de.syvalio.graph.main.util.guiutil.filefilter;

import java.io.File;
import java.util.Objects;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

/**
 * Equality, hashing and ordering all go by the translated description. Two filters with the same
 * description are equal even if they accept different files, and the order can change with the
 * language.
 */
public abstract class WufiFileFilter extends FileFilter implements Comparable {
	@Override
	public abstract String getDescription();

	@Override
	public abstract boolean accept(File f);

	@Override
	public boolean equals(Object obj) {
		// check for the same instance of obj
		if (this == obj) {
			return true;
		}

		// check the object to be a type of file filter
		if (!(obj instanceof FileFilter)) {
			return false;
		}

		// as both object are file filters check the names of both
		return Objects.equals(getDescription(), ((FileFilter) obj).getDescription());
	}

	@Override
	public int hashCode() {
		return getDescription().hashCode();
	}

	@Override
	public int compareTo(@NotNull Object o) {
		// A non-FileFilter argument throws ClassCastException.
		return getDescription().compareTo(((FileFilter) o).getDescription());
	}
}
