package de.syvalio.graph.main.util.guiutil.filefilter;

import de.syvalio.gui.translation.Translator;

import java.io.File;

/**
 * A file filter accepting only wufi 1d project files.
 * 
 * 
 */
public class Wufi1dFiles extends WufiFileFilter {

	@Override
	public String getDescription() {
		return Translator.translate("filechooser.wufi1dfile");
	}
	
	/**
	 * Accepts all directories and files ending with .w6p or .W6P.
	 */
	@Override
	public boolean accept(final File pathname) {
		// Only all-lowercase or all-uppercase extensions match. Mixed case such as ".W6p" is
		// rejected.
		return pathname.isDirectory() ||
				pathname.getAbsolutePath().endsWith(".w6p") || pathname.getAbsolutePath().endsWith(".W6P");
	}
}
