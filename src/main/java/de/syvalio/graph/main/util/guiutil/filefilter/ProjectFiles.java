/*
 * A chooser filter that shows directories, so the user can still browse, and project files ending
 * in ".w2g", with a translated description.
 */
package de.syvalio.graph.main.util.guiutil.filefilter;

import de.syvalio.gui.translation.Translator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter accepting only w2g project files.
 * 
 * 
 */
public class ProjectFiles extends FileFilter {

	@Override
	public String getDescription() {
		return Translator.translate("filechooser.w2gfile");
	}
	
	@Override
	public boolean accept(final File pathName) {
		// The match is case-sensitive and exact, so "a.w2g" passes but "a.w2g.xml" does not.
		return pathName.isDirectory() || pathName.getAbsolutePath().endsWith(".w2g");
	}

}
