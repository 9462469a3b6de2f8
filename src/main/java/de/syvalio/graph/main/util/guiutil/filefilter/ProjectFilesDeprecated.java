package de.syvalio.graph.main.util.guiutil.filefilter;

import de.syvalio.gui.translation.Translator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter accepting only .w2g.xml files, only for compatibility purposes
 * with the deprecated project file format.
 *
 * 
 */
class ProjectFilesDeprecated extends FileFilter {

	@Override
	public String getDescription() {
		return Translator.translate("filechooser.w2gfile.deprecated");
	}
	
	@Override
	public boolean accept(final File pathName) {
		// ".w2g.xml" files also end in ".xml", so XMLFiles accepts them too, while ProjectFiles
		// does not. Directories are always accepted.
		return pathName.isDirectory() || pathName.getAbsolutePath().endsWith(".w2g.xml");
	}
}
