package de.syvalio.graph.main.gui.main.pr;

import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.FindPath;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.IOException;
import java.time.Year;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** Das {@link About}-{@link JDialog}, welches außer den Informationen ({@linkplain MainPR#nameVersion()}) die Logdatei und den Logordner öffnen kann. */
public class About extends JDialog implements KeyListener, MouseListener, WindowFocusListener {

	private static final long serialVersionUID = 3034023477514101901L;

	public About(JFrame owner) {
		super(owner);
		setModalityType(Dialog.ModalityType.MODELESS);
		setAlwaysOnTop(true);
		setUndecorated(true);

		// Arrays.asList gives a fixed-size list backed by the array, which shuffle can reorder in
		// place.
		List<String> developers = Arrays.asList("Anna Beispiel", "Bernd Muster", "Clara Probe", "Dirk Vorlage");
		// Die Entwickler werden in zufälliger Reihenfolge angezeigt
		Collections.shuffle(developers);

		// Initialisieren des Textes
		StringBuilder sb = new StringBuilder(250);
		sb.append(MainPR.nameVersion()).append("\n")
				.append(Translator.translate("description")).append("\n\n\n")
				.append(Translator.translate("developer")).append(": ");
		sb.append(String.join(", ", developers));
		sb.append("\n").append("Copyright © 2006-").append(Year.now().getValue()).append(" ")
				.append(Translator.translate("copyright.holder"));

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));

		JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JTextArea textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// Auf diese Weise sieht das JTextArea wie ein Label aus, allerdings wird der text beim wechseln der sprachen nicht aktualisiert
		textArea.setBackground(getBackground());
		// Keeps the text area's font family but makes it bold at 12 points.
		Font font = textArea.getFont().deriveFont(Font.BOLD, 12f);
		textArea.setFont(font);
		// Not focusable and not editable, so the area takes no keyboard focus and shows no caret.
		textArea.setFocusable(false);
		textArea.setEditable(false);
		// Mouse events on the text area reach this dialog, so a release over the text also hides
		// it.
		textArea.addMouseListener(this);
		textArea.setMargin(new Insets(8, 4, 8, 4));
		// The same 360 by 150 pixel size serves as minimum, current and preferred size, so pack
		// uses it and word wrap breaks lines at that width.
		Dimension dimension = new Dimension(360, 150);
		textArea.setMinimumSize(dimension);
		textArea.setSize(dimension);
		textArea.setPreferredSize(dimension);
		textArea.setText(sb.toString());
		textPanel.add(textArea);

		p.add(textPanel);

		p.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2));
		p.setDoubleBuffered(true);

		JPanel logPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JLabel logOpen = new JTranslatedLabel.Colon("log.open");
		logPanel.add(logOpen);
		// The file link points to graph.log inside the log path, and the folder link points to the
		// path itself.
		JLabel logFile = new OpenLabel(Translator.translate("log.file"), FindPath.getLogPath().resolve("graph.log").toFile());
		logPanel.add(logFile);
		JLabel logFolder = new OpenLabel(Translator.translate("log.folder"), FindPath.getLogPath().toFile());
		logPanel.add(logFolder);
		p.add(logPanel);

		setContentPane(p);
		addKeyListener(this);
		addMouseListener(this);
		addWindowFocusListener(this);
		this.pack();
		textPanel.requestFocusInWindow();
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Hides unless the key is Alt or the extended modifiers are exactly Alt: Alt+F4 keeps it
		// open, while Ctrl+Alt+X hides it.
		if (e.getKeyCode() != KeyEvent.VK_ALT && e.getModifiersEx() != InputEvent.ALT_DOWN_MASK)
			setVisible(false);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// For key-typed events the key code is VK_UNDEFINED, so only the modifier test decides
		// here.
		if (e.getKeyCode() != KeyEvent.VK_ALT && e.getModifiersEx() != InputEvent.ALT_DOWN_MASK)
			setVisible(false);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		setVisible(false);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void windowGainedFocus(WindowEvent ignored) {
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		// Focusing any other window closes the dialog like a popup.
		setVisible(false);
	}

	/** Ein unterstrichenes {@link JLabel}, dass, wenn angeklickt, eine Datei oder Ordner öffnet. */
	private static final class OpenLabel extends JLabel {

		private OpenLabel(String text, File file) {
			super(text);
			Font font = getFont();
			@SuppressWarnings("unchecked")
			Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			setFont(font.deriveFont(attributes));
			setForeground(Color.blue);

			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A null file makes a click do nothing, and an IOException from the desktop,
					// such as no associated application, is dropped without feedback.
					if (file != null) {
						try {
							Desktop.getDesktop().open(file);
						} catch (IOException ignored) {
							// Do nothing
						}
					}
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					// The hand cursor on hover and the default cursor on exit show that the label
					// is clickable.
					OpenLabel.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					OpenLabel.this.setCursor(Cursor.getDefaultCursor());
				}
			});
		}
	}
}
