package de.syvalio.graph.main.util.guiutil.filefilter;

import de.syvalio.gui.translation.Translator;

import java.io.File;

/**
 * A file filter accepting only wufi 2d project files.
 * 
 * 
 */
public class Wufi2dFiles extends WufiFileFilter {

	@Override
	public String getDescription() {
		return Translator.translate("filechooser.wufi2dfile");
	}
	
	/**
	 * Accepts all directories and files ending with .wfd or .wfd.h5.
	 */
	@Override
	public boolean accept(final File pathname) {
		// This is case-sensitive. Other ".h5" files, and upper-case ".WFD", are rejected.
		return pathname.isDirectory() ||
				pathname.getAbsolutePath().endsWith(".wfd") || pathname.getAbsolutePath().endsWith(".wfd.h5");
	}
}
