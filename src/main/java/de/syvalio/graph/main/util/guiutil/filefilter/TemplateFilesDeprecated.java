package de.syvalio.graph.main.util.guiutil.filefilter;

import de.syvalio.gui.translation.Translator;

/**
 * A file filter accepting only xml files, described as deprecated template
 * files.
 * 
 * 
 */
public class TemplateFilesDeprecated extends XMLFiles {

	/**
	 * This inherits XMLFiles.accept, so any ".xml" file matches, not only templates.
	 */
	@Override
	public String getDescription() {
		return Translator.translate("filechooser.w2tfile.deprecated");
	}
}
