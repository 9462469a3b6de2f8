package de.syvalio.graph.main.util.guiutil;

import de.syvalio.graph.main.gui.res.IconBundle;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.OSUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util class containing useful components and methods for the gui.
 * 
 */
public class GuiUtil extends de.syvalio.gui.util.GuiUtil {

	private static final Logger logger = LoggerFactory.getLogger(GuiUtil.class);

	private static final String iconPath = "/WUFIGraphIcon.png";

	/**
	 * The order must stay yes, no, cancel, because YES_OPTION, NO_OPTION and CANCEL_OPTION (0, 1,
	 * 2) are used as indices into this array. The labels are read once at class load.
	 */
	private static final Object[] dialogOptions = {
			UIManager.getString("OptionPane.yesButtonText"),
			UIManager.getString("OptionPane.noButtonText"),
			UIManager.getString("OptionPane.cancelButtonText") };

	private static final Cursor MOVE_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

	/**
	 * If the image resource is missing, this falls back to the east-resize cursor. The custom
	 * cursor's hot spot is at (16, 16).
	 */
	private static Cursor MAGNIFIER_CURSOR;
	static {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		URL url = GuiUtil.class
				.getResource("/de/syvalio/graph/main/gui/res/magnifierGlassHalf32_16.png");
		if (url == null) {
			logger.warn("failed to load magnifier cursor icon");
			MAGNIFIER_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
		} else {
			Image image = toolkit.getImage(url);
			MAGNIFIER_CURSOR = toolkit.createCustomCursor(image, new Point(16, 16),
					"MagnifierCursor");
		}
	}

	/**
	 * This matches any single non-digit character, so that all of them can be stripped.
	 */
	private static final Pattern DISPLAY_PATTERN = Pattern.compile("[\\D]");

	/**
	 * These base names are looked up next to IconBundle, and missing ones are skipped. This field
	 * must stay declared before the instance field, because the constructor reads it during static
	 * initialisation.
	 */
	private static final String[] resIcons = { ("icon_16"),
			("icon_24"), ("icon_48"), ("icon_64"), ("icon_96"),
			("icon_128"), ("icon_256"), ("icon_512"),
			("icon_16_8"), ("icon_24_8"), ("icon_48_8"), ("icon_64_8"),
			("icon_16_4") };

	/**
	 * The singleton instance.
	 */
	private static final GuiUtil instance = new GuiUtil();

	private final ImageIcon imageIcon;

	/**
	 * The list holds only the icons that were found, so it can be shorter than resIcons.
	 */
	private final List<Image> iconList = new ArrayList<>(GuiUtil.resIcons.length);

	private GuiUtil() {
		// This derives the resource folder of IconBundle. For example,
		// "de.syvalio.graph.main.gui.res.IconBundle" becomes "/de/syvalio/graph/main/gui/res/".
		final String path = IconBundle.class.getCanonicalName();
		final String resIconPath = '/'
				+ path.substring(0, path.lastIndexOf('.') + 1).replace('.', '/');
		for (String iconPath : resIcons) {
			// For example, this gives "/de/syvalio/graph/main/gui/res/icon_16.png".
			iconPath = resIconPath + iconPath + ".png";
			URL url = GuiUtil.class.getResource(iconPath);
			if (url != null) {
				iconList.add(new ImageIcon(url).getImage());
			} else {
				logger.info("icon {} not found", iconPath);
			}
		}
		imageIcon = new ImageIcon(GuiUtil.class.getResource(GuiUtil.iconPath));
	}

	/**
	 * Get the mac specific delete key stroke.
	 * 
	 * @return the mac specific key stroke for deleting. On other systems this
	 * returns the Delete key.
	 */
	public static KeyStroke deleteKeyStroke() {
		// On macOS the delete action is bound to Backspace.
		if (OSUtil.isMac()) {
			return KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
		} 
		return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		
	}

	/**
	 * Returns the icon for this program.
	 * 
	 * @return the icon image, never <code>null</code>
	 */
	public static ImageIcon getIcon() {
		return instance.imageIcon;
	}

	private List<Image> getIcons() {
		return iconList;
	}

	/**
	 * Sets the icon for the specified window.
	 * 
	 * @param window
	 *            the window whose icon to change
	 */
	public static void setIconImage(final Window window) {
		window.setIconImages(instance.getIcons());
	}

	/**
	 * Creates and shows an overwrite dialog. This dialog has three options, yes,
	 * no and cancel. The no option is selected by default.
	 * 
	 * @see JOptionPane#YES_OPTION
	 * @see JOptionPane#NO_OPTION
	 * @see JOptionPane#CANCEL_OPTION
	 * @param parentComponent
	 *            the parent component of the dialog
	 * @return the user's input
	 */
	public static int showOverwriteDialog(final Component parentComponent) {
		// The default is NO_OPTION, so pressing Enter does not overwrite.
		return GuiUtil.showOptionsDialog(parentComponent,
				Translator.translate("maingraphic.dialog.overwrite.message"),
				Translator.translate("maingraphic.dialog.exit.title"),
				JOptionPane.NO_OPTION);
	}

	/**
	 * Creates and shows an option dialog. This dialog has three options, yes, no
	 * and cancel. The option chosen if the user presses enter is yes.
	 * 
	 * @see JOptionPane#YES_OPTION
	 * @see JOptionPane#NO_OPTION
	 * @see JOptionPane#CANCEL_OPTION
	 * @param parentComponent
	 *            the parent component of the dialog
	 * @param message
	 *            the message to display
	 * @param title
	 *            the title of the dialog
	 * @return the user's input
	 * 
	 */
	public static int showOptionsDialog(final Component parentComponent, final Object message,
			final String title) {
		return GuiUtil.showOptionsDialog(parentComponent, message, title, JOptionPane.YES_OPTION);
	}

	/**
	 * Creates and shows an option dialog. This dialog has three options, yes, no
	 * and cancel.
	 * 
	 * @see JOptionPane#YES_OPTION
	 * @see JOptionPane#NO_OPTION
	 * @see JOptionPane#CANCEL_OPTION
	 * @param parentComponent
	 *            the parent component of the dialog
	 * @param message
	 *            the message to display
	 * @param title
	 *            the title of the dialog
	 * @param defaultButton
	 *            the default selected button, this is a value between
	 *            {@link JOptionPane#YES_OPTION}, {@link JOptionPane#NO_OPTION} and
	 *            {@link JOptionPane#CANCEL_OPTION}
	 * @return the user's input
	 * 
	 */
	public static int showOptionsDialog(final Component parentComponent, final Object message,
			final String title, final int defaultButton) {
		// defaultButton indexes dialogOptions, so it must be 0, 1 or 2. The result is the chosen
		// index, or CLOSED_OPTION (-1) when the dialog is closed.
		return JOptionPane.showOptionDialog(parentComponent, message, title,
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, dialogOptions,
				dialogOptions[defaultButton]);
	}

	/**
	 * Creates a file chooser which sets the program icon on its dialog and on
	 * its parent window.
	 * 
	 * @param path
	 *            the path to initially be set, can be <code>null</code> if not set a default file
	 *            chooser is used.
	 * 
	 * @return the file chooser, never <code>null</code>
	 */
	public static JFileChooser getFileChooser(final File path) {
		// A null path makes JFileChooser start in the user's default directory.
		final JFileChooser chooser = new OwnFileChooser(path);
		return chooser;
	}

	private static class OwnFileChooser extends JFileChooser {
		private static final long serialVersionUID = -3015248281904508500L;

		OwnFileChooser(final File path){
			super(path);
		}

		@Override
		protected JDialog createDialog(final Component parent) throws HeadlessException {
			// The parent gets the icon only if it is a Window. Other components are left as they
			// are.
			if (parent instanceof Window) {
				GuiUtil.setIconImage((Window) parent);
			}
			final JDialog dialog = super.createDialog(parent);
			// The icon is set on the dialog after super.createDialog has built it.
			GuiUtil.setIconImage(dialog);
			return dialog;
		}
	}

	/**
	 * Sets the move cursor on the given components.
	 * 
	 * @param components
	 *            the component on which to set the cursor
	 */
	public static void setMoveCursor(Component... components) {
		setCursor(MOVE_CURSOR, components);
	}

	/**
	 * Sets the magnifier glass cursor on the given components. The cursor is an
	 * image of a magnifier glass with its hot spot at <code>(16, 16)</code>.
	 * <p>
	 * If the image could not have been loaded then a predefined resize cursor is
	 * used instead.
	 * 
	 * @param components
	 *            the component on which to set the cursor
	 */
	public static void setMagnifierGlassCursor(Component... components) {
		setCursor(MAGNIFIER_CURSOR, components);
	}

	/**
	 * This method converts the textual representation of a display device into
	 * its number by removing all non digit characters.
	 * 
	 * @param screen
	 *            the textual representation of the display device
	 * @return the number contained in the string, return 0 if no number is found
	 */
	public static int convertMonitorIdString(String screen) {
		try {
			// "\\.\DISPLAY2" becomes "2". A string with no digits, or with too many digits for an
			// int, ends in NumberFormatException and returns 0. A null string is not handled.
			return Integer.parseInt(DISPLAY_PATTERN.matcher(screen).replaceAll(""));
		} catch (final NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Mixes two colors into a new color.
	 * 
	 * @param colorA
	 *            the first color
	 * @param colorB
	 *            the second color
	 * @param ratio
	 *            how much should color b contribute to the result color, clamped
	 *            to <code>[0,1]</code>. <code>0.5</code>
	 *            means an equal mean value, <code>0</code> means that color b
	 *            has no effect on the result and color a will be returned.
	 * @return the new color
	 */
	public static Color mixColors(Color colorA, Color colorB, float ratio) {
		// A NaN ratio passes both checks and makes every channel 0.
		if (ratio > 1f) {
			ratio = 1f;
		} else if (ratio < 0f) {
			ratio = 0f;
		}
		float inverseRatio = 1f - ratio;
		// For example, ratio 0.25 with red 200 and 40 gives 200*0.75 + 40*0.25 = 160. The cast
		// truncates, and the result stays within 0..255.
		int red = (int) ((colorA.getRed() * inverseRatio) + (colorB.getRed() * ratio));
		int green = (int) ((colorA.getGreen() * inverseRatio) + (colorB.getGreen() * ratio));
		int blue = (int) ((colorA.getBlue() * inverseRatio) + (colorB.getBlue() * ratio));
		int alpha = (int) ((colorA.getAlpha() * inverseRatio) + (colorB.getAlpha() * ratio));
		return new Color(red, green, blue, alpha);
	}

	/**
	 * Returns true if the given result option of a dialog should be interpreted
	 * as if the user pressed cancel or closed the dialog. As here is no difference
	 * between cancel and close for the program, these user behavior are handled in
	 * an equal way.
	 * @param option the result of the dialog
	 * @return true if the user performed an close or cancel action
	 * @see JOptionPane
	 */
	public static boolean isCancelOrClose(int option) {
		// CLOSED_OPTION (-1) is returned when the dialog is closed without a choice.
		return option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION;
	}

	/**
	 * Create a default combobox model containing the values of the collection.
	 * @param values the values, must be non <code>null</code>
	 * @return the combobox model 
	 * @param <T> the type of items
	 */
	public static <T> DefaultComboBoxModel<T> defaultComboBoxModel(Collection<T> values) {
		// The model holds a copy, so later changes to the collection are not seen.
		Vector<T> vector = new Vector<>(values);
		return new DefaultComboBoxModel<>(vector);
	}
}
