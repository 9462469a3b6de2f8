/*
 * A chooser filter that shows directories, so the user can still browse, and template files ending
 * in ".w2t", with a translated description.
 */
package de.syvalio.graph.main.util.guiutil.filefilter;

import de.syvalio.gui.translation.Translator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter accepting only w2t template files.
 * 
 * 
 */
public class TemplateFiles extends FileFilter {

	@Override
	public String getDescription() {
		return Translator.translate("filechooser.w2tfile");
	}
	
	@Override
	public boolean accept(final File pathName) {
		// The match is case-sensitive, so "t.w2t" passes but "t.W2T" does not.
		return pathName.isDirectory() || pathName.getAbsolutePath().endsWith(".w2t");
	}

}
