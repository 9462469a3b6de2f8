/*
 * Logs each throwable passed to processException, along with its cause, and then shows the
 * throwable's localized message in an error dialog on the Swing event thread. The dialog's parent
 * is a frame made in the constructor, which is never shown and only carries the program icons.
 * Throwables that implement HelpID also get a help button beside OK.
 */
package de.syvalio.graph.main.util.guiutil;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.plugins.general.HelpID;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.translation.Translator;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A exception handler which visualize exception to the user.
 * 
 */
public class ExceptionHandler implements IExceptionHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(ExceptionHandler.class);
	
	private final JFrame comp;
	
	/**
	 * Creates a new exception handler. The exception handler displays a message dialog.
	 */
	public ExceptionHandler() {
		comp = new JFrame();
		GuiUtil.setIconImage(comp);
	}
	
	@Override
	public void processException(final Throwable t) {
		logger.error(t.getMessage(), t);
		if (t.getCause() != null) {
			logger.error("caused by", t.getCause());
		}
		
		final StringWriter sw = new StringWriter();
		try (PrintWriter pw = new PrintWriter(sw, true) ) {
			pw.append(t.getLocalizedMessage());
			
			String title;
			try {
				title = Translator.translate("error.title");
			}catch (NullPointerException e) {
				// If the translator throws a NullPointerException, the fixed title "Error" is used
				// instead.
				title = "Error";
			}
			// The lambda below needs an effectively final copy of the title.
			final String finalTitle = title;
	
			SwingUtilities.invokeLater(() -> {
				Object[] options = null;
				Object defaultOption = null;
				// Custom options are built only for HelpID throwables. Otherwise, null options
				// make JOptionPane show its default OK button.
				if (t instanceof HelpID) {
					final JButton help = new JTranslatedButton("maingraphic.help");
					help.addActionListener(helpEvent -> JHelpAction.showHelp(((HelpID) t).helpID()));
					options = new Object[2];
					options[0] = UIManager.getString("OptionPane.okButtonText");
					options[1] = help;
					defaultOption = options[0];
				}
				// The "<html>" prefix makes Swing render the message as HTML.
				JOptionPane.showOptionDialog(comp, "<html>"+sw.getBuffer()+"", finalTitle, JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, defaultOption);
			});
		}
	}
}
