/*
 * A frame that previews a chart as an image at a width and height the user enters, collects a
 * target PNG path, and hands that path and size to dk for saving. It observes dk and reacts to
 * ExportMessages: displayPictureExport takes the chart from dk and shows the frame, cancel hides
 * it, and displayFileExport runs its own save dialog for a .txt file and passes that file to dk.
 * Each accepted change in the width or height field re-renders the preview through doImage.
 * doImage relies on chart having been set by an earlier displayPictureExport message.
 */
package de.syvalio.graph.plugins.chart.gui.export.pr;

import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.util.IntegerTextField;
import de.syvalio.graph.plugins.chart.gui.export.dk.ExportDk;
import de.syvalio.graph.plugins.chart.gui.export.dk.ExportMessages;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.jfree.chart.JFreeChart;

public class ExportPr extends JFrame implements Observer {

	private static final long serialVersionUID = 6060544213180722439L;

	/**
	 * Observed for ExportMessages. It also supplies the export path and chart, and receives the
	 * save and cancel calls.
	 */
	private final ExportDk dk;
	
	private final IntegerTextField tfwidth;
	private final IntegerTextField tfheight;
	private final JLabel lwidth;
	private final JLabel lheight;
	private final JLabel lfile;
	private final JButton bsave;
	private final JButton bcancel;
	private final JButton bfile;
	private final ImagePanel ppicture;
	/**
	 * Lets the anonymous ActionListener classes below use the frame as dialog parent, since inside
	 * them "this" is the listener.
	 */
	private final JFrame jf = this;

	private JTextField tffile;
	private JScrollPane sppicture;

	/**
	 * Start at 300 by 300. They size the preview and are passed to dk.save; a field change updates
	 * them only when the field's value is a non-null Integer.
	 */
	private int width;
	private int height;
	private JFreeChart chart;

	public ExportPr(ExportDk dk) { 
		GuiUtil.setIconImage(this);
		this.dk = dk;
		// Registering here lets update receive messages from the moment the frame exists.
		dk.addObserver(this);

		width = 300;
		height = 300;
		lwidth = new JTranslatedLabel("width");
		lheight = new JTranslatedLabel("height");
		tfwidth = new IntegerTextField();
		// The listener is added without a property name, so it runs on every property change the
		// field reports. Each run with a non-null value re-renders the preview.
		tfwidth.addPropertyChangeListener(evt -> {
            Integer i = (Integer) tfwidth.getValue();
            if (i != null) {
                width = i;
                doImage();
            }
        });
		tfheight = new IntegerTextField();
		tfheight.addPropertyChangeListener(evt -> {
            Integer i = (Integer) tfheight.getValue();
            if (i != null) {
                height = i;
                doImage();
            }
        });
		bsave = new JTranslatedButton("button.save");
		bsave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The path is the field text as typed. The frame is hidden only when dk.save
				// returns true, so on false the user can correct the path or size.
				if (dk.save(Paths.get(tffile.getText()), width, height)) {
					jf.setVisible(false);
				}
			}
		});
		bcancel = new JTranslatedButton("button.cancel");
		// Cancel only notifies dk; the frame itself is hidden when a cancel message reaches
		// update.
		bcancel.addActionListener(e -> dk.cancel());
		ppicture = new ImagePanel();
		lfile = new JTranslatedLabel("export.label.file");
		tffile = new JTextField();
		bfile = new JTranslatedButton("export.button.file");
		bfile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser = new JFileChooser(ExportPr.this.dk.getExportPath());
				fileChooser.addChoosableFileFilter(new PictureFile());

				try {
					// Any exception from setting the start directory is swallowed, leaving the
					// chooser at the directory given to its constructor.
					fileChooser.setCurrentDirectory(ExportPr.this.dk.getExportPath());
				} catch (Exception exep){}

				int option;
				File saveFile = null;
				String fileName;
				// Repeats the save dialog until the user settles on a name. A missing ".png"
				// suffix is appended case-sensitively, so "chart" becomes "chart.png" and
				// "chart.PNG" becomes "chart.PNG.png". A file that does not exist ends the loop at
				// once. An existing file brings up the overwrite dialog: cancel or close abandons,
				// NO reopens the chooser with that file preselected, and any other answer ends the
				// loop.
				do {
					if(saveFile!=null) {
						fileChooser.setSelectedFile(saveFile);					}

					option = fileChooser.showSaveDialog(jf);
					if(option!=JFileChooser.APPROVE_OPTION) {
						return;
					}
					fileName = fileChooser.getSelectedFile().getPath();
					if(!fileName.endsWith(".png")) {
						fileName+=".png";
					}
					saveFile = new File(fileName);
					if(saveFile.exists()) {
						option = GuiUtil.showOverwriteDialog(jf);
						if(GuiUtil.isCancelOrClose(option)) {
							return;
						}
					} else {
						break;
					}
				} while (option==JOptionPane.NO_OPTION);
				// Only the text field is filled; nothing is written until the save button is
				// pressed.
				tffile.setText(fileName);
			}
		});

		setTitle(Translator.translate("export.title"));
		setLayoutAndComponents();
	}

	/**
	 * Row 0 holds the scrolling preview across four columns and takes all extra space. Row 1 holds
	 * the file label, the path field spanning columns 1 to 2, and the chooser button. Rows 2 and 3
	 * hold width and height with cancel and save in column 3. The single constraints object is
	 * reused, so each block resets every field before setConstraints copies it.
	 */
	private void setLayoutAndComponents() {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.CENTER;

		sppicture = new JScrollPane(ppicture,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 4;
		c.weightx = 1.0;
		c.weighty = 1.0;
		add(sppicture);
		gridbag.setConstraints(sppicture, c);
		// Gives pack a 300 by 300 preview to size the frame around before any image exists.
		ppicture.setPreferredSize(new Dimension(width, height));

		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lfile);
		gridbag.setConstraints(lfile, c);

		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 0;
		add(tffile);
		gridbag.setConstraints(tffile, c);

		c.gridx = 3;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(bfile);
		gridbag.setConstraints(bfile, c);

		c.gridx = 0;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lwidth);
		gridbag.setConstraints(lwidth, c);

		c.gridx = 1;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.weighty = 0;
		add(tfwidth);
		gridbag.setConstraints(tfwidth, c);

		c.gridx = 0;
		c.gridy = 3;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(lheight);
		gridbag.setConstraints(lheight, c);

		c.gridx = 1;
		c.gridy = 3;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.weighty = 0;
		add(tfheight);
		gridbag.setConstraints(tfheight, c);

		c.gridx = 3;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(bcancel);
		gridbag.setConstraints(bcancel, c);

		c.gridx = 3;
		c.gridy = 3;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(bsave);
		gridbag.setConstraints(bsave, c);

		pack();
	}

	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof ExportMessages) {
			ExportMessages message = (ExportMessages) arg;
			switch (message) {

			// Follows the same chooser loop as the picture button, but adds ".txt" via the parent
			// directory and name, so "data" becomes "data.txt". The chosen file goes straight to
			// dk.save instead of into a text field.
			case displayFileExport:
				File saveFile = null;
				JFileChooser fileChooser = new JFileChooser(dk.getExportPath());
				fileChooser.addChoosableFileFilter(new TextFile());

				try {
					fileChooser.setCurrentDirectory(dk.getExportPath());
				} catch (Exception e){}

				int option;
				File file;
				do {
					if(saveFile!=null) {
						fileChooser.setSelectedFile(saveFile);					
					}

					option = fileChooser.showSaveDialog(ExportPr.this);
					if(option!=JFileChooser.APPROVE_OPTION) {
						return;
					}
					file = fileChooser.getSelectedFile();
					String fileName = file.getName();
					if(!fileName.endsWith(".txt")) {
						file = new File(file.getParentFile(), fileName+".txt");
					}
					if(file.exists()) {
						option = GuiUtil.showOverwriteDialog(jf);
						if(GuiUtil.isCancelOrClose(option)) {
							return;
						}
					} else {
						break;
					}
				} while (option==JOptionPane.NO_OPTION);
				dk.save(file);
				break;

			// The chart that savePicture handed to dk is the one the preview draws.
			case displayPictureExport:
				chart = dk.getChart();
				setVisible(true);
				break;

			case cancel:
				setVisible(false);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Shows directories, so the user can navigate, plus files whose path ends in ".txt". The match
	 * is case-sensitive.
	 */
	private static class TextFile extends FileFilter {
		@Override
		public String getDescription() {
			return Translator.translate("export.filter.textfile");
		}
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory() || pathname.getAbsolutePath().endsWith(".txt");
		}
	}

	/**
	 * Same as TextFile but matches ".png".
	 */
	private static class PictureFile extends FileFilter {
		@Override
		public String getDescription() {
			return Translator.translate("export.filter.picturefile");
		}
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory() || pathname.getAbsolutePath().endsWith(".png");
		}
	}

	/**
	 * Renders the stored chart at the current width and height and resizes the preview to match.
	 * Revalidating the scroll pane lets its scrollbars follow the new preferred size.
	 */
	private void doImage() {
		BufferedImage im = chart.createBufferedImage(width, height);
		ppicture.setPreferredSize(new Dimension(width, height));
		ppicture.drawImage(im);
		sppicture.revalidate();
	}

}
