package de.syvalio.graph.main.util.help;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Locale;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.RootPaneContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the JavaHelp helpset of the program. The helpset is loaded once for the default
 * locale; without a helpset every method does nothing.
 */
public final class JHelpAction {

	private static final Logger logger = LoggerFactory.getLogger(JHelpAction.class);

	private static final String HELPSET = "de/syvalio/graph/main/util/help/helpset/graph.hs";

	/**
	 * Key of the help ID, both as client property of a menu item and as value of its action.
	 */
	private static final String HELP_ID = "HelpID";

	/**
	 * True if the helpset was found and loaded.
	 */
	public static boolean HelpActive = false;

	private static HelpSet helpSet;

	private static HelpBroker broker;

	static {
		ClassLoader loader = JHelpAction.class.getClassLoader();
		URL url = HelpSet.findHelpSet(loader, HELPSET, Locale.getDefault());
		if (url == null) {
			logger.info("no helpset {}", HELPSET);
		} else {
			try {
				helpSet = new HelpSet(loader, url);
				broker = helpSet.createHelpBroker();
				HelpActive = true;
			} catch (HelpSetException e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
	}

	private JHelpAction() {
	}

	/**
	 * Windows and dialogs also get F1 for the help of the focused component.
	 */
	public static void setHelpIdforComponent(Component component, String id) {
		if (!HelpActive || component == null || id == null) {
			return;
		}
		broker.enableHelp(component, validID(id), helpSet);
		if (component instanceof RootPaneContainer) {
			broker.enableHelpKey(((RootPaneContainer) component).getRootPane(), validID(id), helpSet);
		}
	}

	/**
	 * The help ID comes from the client property "HelpID" or else from the action value "HelpID".
	 */
	public static void setJMenuItemHelp(JMenuItem item) {
		if (!HelpActive || item == null) {
			return;
		}
		Object id = item.getClientProperty(HELP_ID);
		if (id == null && item.getAction() != null) {
			id = item.getAction().getValue(HELP_ID);
		}
		if (id != null) {
			broker.enableHelp(item, validID(id.toString()), helpSet);
		}
	}

	public static void setJMenuHelp(JMenu menu) {
		setJMenuItemHelp(menu);
	}

	public static void showHelp(String id) {
		if (!HelpActive) {
			return;
		}
		broker.setCurrentID(validID(id));
		broker.setDisplayed(true);
	}

	/**
	 * Shows the start page of the help.
	 */
	public static Action getShowHelpInstance(String name) {
		return getShowIDInstance(name, null);
	}

	public static Action getShowIDInstance(String name, String id) {
		return new AbstractAction(name) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showHelp(id);
			}
		};
	}

	/**
	 * The mouse cursor changes to a question mark; the help of the component clicked next is
	 * shown.
	 */
	public static Action getTrackInstance(String name) {
		return new AbstractAction(name) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (HelpActive) {
					new CSH.DisplayHelpAfterTracking(broker).actionPerformed(e);
				}
			}
		};
	}

	/**
	 * An ID the map does not know leads to the start page.
	 */
	private static String validID(String id) {
		if (id != null && helpSet.getCombinedMap().isValidID(id, helpSet)) {
			return id;
		}
		return helpSet.getHomeID().getIDString();
	}
}
