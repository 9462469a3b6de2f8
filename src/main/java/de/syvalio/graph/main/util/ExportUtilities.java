/*
 * Prints a Swing component, or saves a component or a ready image to a BMP, JPG or PNG file. The
 * static fields pf, printService and previousPrinterRequestSet persist between calls, so page
 * setup, the chosen printer and dialog settings carry over to the next print job. For printing,
 * printComponent builds an instance, and print() puts one page into a Book, shows the print dialog
 * and runs the job on the common ForkJoinPool. If the component is not Printable, that job calls
 * back print(Graphics, ...), which snapshots the component on the event thread and scales it to
 * the page. For export, picture() asks for a target file, writes the image later on the event
 * thread, and returns the chosen folder so the caller can start the next chooser there.
 */
package de.syvalio.graph.main.util;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.guiutil.filefilter.BMPFiles;
import de.syvalio.graph.main.util.guiutil.filefilter.JPGFiles;
import de.syvalio.graph.main.util.guiutil.filefilter.PNGFiles;
import de.syvalio.graph.plugins.isoline.gui.opengl.GLChartPanel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ForkJoinPool;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.print.attribute.standard.DialogOwner;

public class ExportUtilities implements Printable {
    private static final Logger logger = LoggerFactory.getLogger(ExportUtilities.class);
    /**
     * Printer picked in the last print dialog; it is set on the next job before that job's dialog
     * opens, so the dialog starts on the same printer.
     */
    private static PrintService printService = null;
    /**
     * Page format shared by every print job and by isPortrait; it stays null until stdPaper,
     * either definePaper or the first print fills it.
     */
    public static PageFormat pf;
    /**
     * Dialog attributes from the last print() call, reused so the next dialog opens with the same
     * choices.
     */
    private static PrintRequestAttributeSet previousPrinterRequestSet;
    private final Component componentToBePrinted;
    private final IExceptionHandler handler;
    /**
     * Each constructor sets either this field or componentToBePrinted and sets the other one to
     * null; picture() prefers this image whenever it is present.
     */
    private final BufferedImage image;


    private ExportUtilities(Component componentToBePrinted, IExceptionHandler handler) {
        this.componentToBePrinted = componentToBePrinted;
        this.handler = handler;
        this.image = null;
    }

    private ExportUtilities(BufferedImage image, IExceptionHandler handler) {
        this.componentToBePrinted = null;
        this.handler = handler;
        this.image = image;
    }

    public static void stdPaper() {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        pf = printJob.defaultPage();
    }

    /**
     * Image-area height comes before width in the parameters, unlike Paper.setImageableArea;
     * orientation is a PageFormat constant such as PORTRAIT or LANDSCAPE.
     */
    public static void definePaper(double imageHeight, double imageWidth, double imageX, double imageY,
            double paperWidth, double paperHeight, int orientation) {
        Paper paper = new Paper();
        paper.setImageableArea(imageX, imageY, imageWidth, imageHeight);
        paper.setSize(paperWidth, paperHeight);
        pf = new PageFormat();
        pf.setPaper(paper);
        pf.setOrientation(orientation);
    }

    /**
     * Fills pf with the printer default on first use, so the orientation check never meets a null
     * format.
     */
    public static boolean isPortrait() {
        if (pf == null) {
            stdPaper();
        }
        return pf.getOrientation() == PageFormat.PORTRAIT;
    }

    public static void definePaper() {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        if (pf == null) {
            pf = printJob.defaultPage();
        }
        // The page dialog is seeded with the current format; if the user cancels,
        // PrinterJob.pageDialog returns that same format, so pf keeps its value.
        pf = printJob.pageDialog(pf);
    }

    public static void printComponent(Component c, IExceptionHandler handler) {
        new ExportUtilities(c, handler).print();
    }

    /**
     * Returns the folder of the saved file, or the given path unchanged if the user cancels.
     */
    public static File pictureExportComponent(Component c, IExceptionHandler handler, File path) {
        return new ExportUtilities(c, handler).picture(path);
    }

    public static File pictureExportConstruction(BufferedImage image, IExceptionHandler handler, File path) {
        return new ExportUtilities(image, handler).picture(path);
    }

    private static void disableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(false);
    }

    private static void enableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(true);
    }

    public static BufferedImage createImage(@NotNull Component componentToBePrinted, int width, int height) {
        BufferedImage image;
        BufferedImage window;
        BufferedImage combined;
        Graphics graphics;
        Graphics2D windowGraphics;
        // Double buffering is switched off on the RepaintManager so paint draws straight into the
        // image, then switched back on before returning.
        disableDoubleBuffering(componentToBePrinted);
        // Component.createImage gives null when the component is not displayable, so the component
        // must be shown on screen before this is called.
        image = (BufferedImage) componentToBePrinted.createImage(width, height);
        // The painted component is the base layer. The GL chart's rendering is laid over it,
        // aligned to the bottom edge: with height 400 and a rendering 300 high, it is drawn at y =
        // 100.
        if (componentToBePrinted instanceof GLChartPanel) {
            // For the GL chart, the component paints into the chart's own AWT image, and both
            // images are then drawn into a new ARGB image of the requested size.
            window = (BufferedImage) ((GLChartPanel) componentToBePrinted).createAwtImage(width, height);
            windowGraphics = window.createGraphics();
            componentToBePrinted.paint(windowGraphics);
            windowGraphics.dispose();
            combined = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            graphics = combined.getGraphics();
            graphics.drawImage(window, 0, 0, null);
            graphics.drawImage(image, 0, height - image.getHeight(), null);
            image = combined;
            graphics.dispose();
        } else {
            graphics = image.createGraphics();
            componentToBePrinted.paint(graphics);
            graphics.dispose();
        }
        enableDoubleBuffering(componentToBePrinted);
        return image;
    }

    /**
     * Uses the component's current on-screen size.
     */
    public static BufferedImage createImage(@NotNull Component component) {
        return createImage(component, component.getWidth(), component.getHeight());
    }

    void print() {

        PrinterJob printJob = PrinterJob.getPrinterJob();
        if (pf == null) {
            pf = printJob.defaultPage();
        }

        Book book = new Book();
        // A Printable component lays out its own pages; any other component is printed as a single
        // page through print(Graphics, PageFormat, int) below.
        if (componentToBePrinted instanceof Printable) {
            Printable printable = (Printable) componentToBePrinted;
            book.append(printable, pf);
        } else {
            book.append(this, pf);
        }
        printJob.setPageable(book);
        printJob.setJobName(MainPR.nameVersion());
        if (printService != null) {
            try {
                printJob.setPrintService(printService);
            } catch (PrinterException e) {
                logger.error(e.getMessage(), e);
            }
        }
        boolean confirmed;
        PrintRequestAttributeSet praSet = previousPrinterRequestSet == null ? new HashPrintRequestAttributeSet() : previousPrinterRequestSet;
        try {
            // A hidden frame owns the dialog so the dialog gets the application icon; it is
            // disposed once the dialog closes.
            JFrame frame = new JFrame();
            GuiUtil.setIconImage(frame);
            praSet.add(new DialogOwner(frame));
            Class dialogTypeSelection;
            try {
                // DialogTypeSelection is looked up by reflection, falling back to the sun.print
                // class. Its NATIVE value asks for the platform's own print dialog. Any failure in
                // this block falls back to the plain dialog without attributes.
                dialogTypeSelection = Class.forName("javax.print.attribute.standard.DialogTypeSelection");
            } catch (ClassNotFoundException ignored) {
                dialogTypeSelection = Class.forName("sun.print.DialogTypeSelection");
            }
            praSet.add((Attribute) dialogTypeSelection.getField("NATIVE").get(dialogTypeSelection));
            confirmed = printJob.printDialog(praSet);
            frame.dispose();
        } catch (Exception ignored) {
            confirmed = printJob.printDialog();
        }
        // The printer and attributes are kept even when the user cancels, so the next dialog
        // starts from them.
        printService = printJob.getPrintService();
        previousPrinterRequestSet = praSet;

        if (confirmed) {
            // Printing runs on a pool thread so the caller does not block; print errors go to the
            // handler rather than the caller.
            ForkJoinPool.commonPool().execute(() -> {
                try {
                    printJob.print();
                } catch (PrinterException pe) {
                    handler.processException(pe);
                }
            });
        }
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {

        int imgwidth;
        int imgheight;

        // Returning NO_SUCH_PAGE for every index above 0 ends the job after one page.
        if (pageIndex > 0) { // only a single page exists
            return NO_SUCH_PAGE;
        } else {
            Graphics2D g2d = (Graphics2D) g;
            // Moves the origin to the top-left corner of the imageable area, so drawing at 0,0
            // keeps clear of the margins.
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            int w = componentToBePrinted.getWidth();
            int h = componentToBePrinted.getHeight();

            // This callback runs on the printing thread, so snapshot hands the painting to the
            // event thread.
            Image img = snapshot(w, h);

            imgwidth = (int) pageFormat.getImageableWidth();
            imgheight = (int) pageFormat.getImageableHeight();
            float fx1, fx2;

            // Fits the snapshot inside the imageable area without distortion. A component of
            // 800x400 (ratio 2.0) on an area of 468x648 (ratio 0.72) keeps width 468 and gets
            // height round(468/2) = 234. A component of 400x800 (ratio 0.5) keeps height 648 and
            // gets width round(648*0.5) = 324.
            fx1 = (float) w / h;
            fx2 = (float) imgwidth / imgheight;
            if (fx1 > fx2) {
                imgheight = Math.round(imgwidth / fx1);
            } else {
                imgwidth = Math.round(imgheight * fx1);
            }

            // Draw scaled to the imageable area, keeping the aspect ratio
            g2d.drawImage(img, 0, 0, imgwidth, imgheight, null);

            return PAGE_EXISTS;
        }
    }

    /**
     * Returns the given path if there is nothing to export or the user cancels; otherwise it
     * returns the parent folder of the chosen file.
     */
    private File picture(File path) {
        if (componentToBePrinted == null && image == null) {
            return path;
        }

        File file = null;
        JFileChooser jfc;
        int option;

        jfc = GuiUtil.getFileChooser(path);
        int result;
        JFrame jFrame = new JFrame();
        FileFilter fileFilter;
        jfc.addChoosableFileFilter(new BMPFiles());
        jfc.addChoosableFileFilter(new JPGFiles());
        fileFilter = new PNGFiles();
        jfc.addChoosableFileFilter(fileFilter);
        // PNG is the filter selected when the dialog opens.
        jfc.setFileFilter(fileFilter);
        // Repeats while the user declines to overwrite an existing file; the last choice is
        // preselected so it can be edited. Yes ends the loop, and cancel or close returns without
        // saving.
        do {
            if (file != null) {
                jfc.setSelectedFile(file);
            }
            result = jfc.showSaveDialog(jFrame);
            if (result != JFileChooser.APPROVE_OPTION) {
                jFrame.dispose();
                return path;
            }
            String fileName = jfc.getSelectedFile().getAbsolutePath();
            file = new File(withExtension(fileName, jfc.getFileFilter()));
            if (!file.exists()) {
                break;
            }
            option = GuiUtil.showOverwriteDialog(jFrame);
            if (GuiUtil.isCancelOrClose(option)) {
                jFrame.dispose();
                return path;
            }
        } while (option == JOptionPane.NO_OPTION);
        jFrame.dispose();

        // The file is written later on the event thread, where the component can be painted, so
        // this method returns before the file exists. Write failures reach the handler only.
        SwingUtilities.invokeLater(() -> {
            String filename = withExtension(jfc.getSelectedFile().getAbsolutePath(), jfc.getFileFilter());
            // The format name is the text after the last dot: "chart.jpg" gives "jpg", which
            // ImageIO takes as a format name.
            String type = filename.substring(filename.lastIndexOf('.') + 1);
            BufferedImage localImage;
            if (image != null) {
                localImage = this.image;
            } else {
                localImage = createImage(this.componentToBePrinted);
            }
            try {
                if (localImage.getColorModel().hasAlpha() && !"png".equalsIgnoreCase(type)) {
                    // the JPG and BMP writers take no alpha channel
                    BufferedImage opaque = new BufferedImage(localImage.getWidth(), localImage.getHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = opaque.createGraphics();
                    g.drawImage(localImage, 0, 0, null);
                    g.dispose();
                    localImage = opaque;
                }
                // ImageIO.write returns false when it has no writer for the format, which is
                // turned into an IOException for the handler.
                if (!ImageIO.write(localImage, type, new File(filename))) {
                    handler.processException(new IOException("No image writer for format " + type));
                }
            } catch (IOException ioe) {
                handler.processException(ioe);
            }
        });
        path = jfc.getSelectedFile().getParentFile();
        return path;
    }

    /**
     * Paints the component directly when already on the event thread, otherwise waits for the
     * event thread to do it. It returns null if the wait is interrupted, with the interrupt flag
     * restored, or if painting throws.
     */
    private Image snapshot(int w, int h) {
        if (SwingUtilities.isEventDispatchThread()) {
            return createImage(componentToBePrinted, w, h);
        }
        BufferedImage[] result = new BufferedImage[1];
        try {
            SwingUtilities.invokeAndWait(() -> result[0] = createImage(componentToBePrinted, w, h));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            logger.error(e.getMessage(), e);
        }
        return result[0];
    }

    /**
     * Appends the selected filter's extension only when it is missing. The check is
     * case-sensitive, so "a.PNG" under the PNG filter becomes "a.PNG.png". Any other filter leaves
     * the name as it is.
     */
    private static String withExtension(String filename, FileFilter selectedFilter) {
        if (selectedFilter instanceof BMPFiles && !filename.endsWith(".bmp")) {
            return filename + ".bmp";
        } else if (selectedFilter instanceof JPGFiles && !filename.endsWith(".jpg")) {
            return filename + ".jpg";
        } else if (selectedFilter instanceof PNGFiles && !filename.endsWith(".png")) {
            return filename + ".png";
        }
        return filename;
    }
}
