package de.syvalio.graph.main.util.guiutil.filefilter;

import de.syvalio.gui.translation.Translator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter accepting only wufi files.
 * 
 * 
 */
public class WufiFiles extends WufiFileFilter {
	/**
	 * These shared instances supply the acceptance rules. This filter only adds its own
	 * description.
	 */
	private static final FileFilter FILTER_1D = new Wufi1dFiles();
	private static final FileFilter FILTER_2D = new Wufi2dFiles();
	@Override
	public String getDescription() {
		return Translator.translate("filechooser.wufifile");
	}
	
	/**
	 * Accepts all 1D and 2D WUFI file formats.
	 */
	@Override
	public boolean accept(final File pathname) {
		// A file is accepted if either the 1D or the 2D filter accepts it, so directories always
		// pass.
		return FILTER_1D.accept(pathname) || FILTER_2D.accept(pathname);
	}

}
