package de.syvalio.util;

import java.io.File;

/**
 * A listener for a file-change.
 */
public interface FileChangeListener
{
	/**
	 * Receives the changed file. FileLock reads forwarded arguments from it.
	 */
	public void fileChanged(File file);
}
