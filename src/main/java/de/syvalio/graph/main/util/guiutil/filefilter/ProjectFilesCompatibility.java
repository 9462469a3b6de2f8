package de.syvalio.graph.main.util.guiutil.filefilter;

import java.io.File;

/**
 * A file filter accepting only w2g files and files ending with {@code .w2g.xml} to not lose them from the view
 *
 * 
 */
public class ProjectFilesCompatibility extends ProjectFiles {

	/**
	 * This keeps the ProjectFiles description, so it appears as the w2g filter while also listing
	 * ".w2g.xml" files.
	 */
	@Override
	public boolean accept(final File pathName) {
		if (pathName.isDirectory()) {
			return true;
		}
		String absPath = pathName.getAbsolutePath();
		return absPath.endsWith(".w2g") || absPath.endsWith(".w2g.xml");
	}

}
