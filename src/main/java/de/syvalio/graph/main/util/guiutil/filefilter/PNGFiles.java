/*
 * A chooser filter that shows directories, so the user can still browse, and files ending in
 * ".png", with a translated description.
 */
package de.syvalio.graph.main.util.guiutil.filefilter;

import de.syvalio.gui.translation.Translator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter accepting only png files.
 * 
 * 
 */
public class PNGFiles extends FileFilter {

	@Override
	public String getDescription() {
		return Translator.translate("filechooser.pngfile");
	}
	
	@Override
	public boolean accept(final File pathname) {
		// The match is case-sensitive, so "chart.png" passes but "chart.PNG" does not.
		return pathname.isDirectory() || pathname.getAbsolutePath().endsWith(".png");
	}

}
