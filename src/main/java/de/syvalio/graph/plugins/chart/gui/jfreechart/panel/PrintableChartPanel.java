/*
 * Prints all child components on a single page, stacked top to bottom in bands of equal height.
 * For each child it builds a PageFormat whose imageable area is that child's band and calls the
 * child's print with page index 0. Every child must implement Printable, or the cast fails.
 */
package de.syvalio.graph.plugins.chart.gui.jfreechart.panel;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

public class PrintableChartPanel extends JPanel implements Printable {

    private static final long serialVersionUID = 5159368362038139377L;

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Everything fits on one page, so any index after the first ends the print job.
        if (pageIndex != 0)
            return Printable.NO_SUCH_PAGE;
        Paper p = pageFormat.getPaper();
        // With imageable height 600 and three children, each band is 200 high, and child i starts
        // 200 times i below the top margin.
        double height = p.getImageableHeight()
                / getComponentCount();
        for (int i = 0; i < getComponentCount(); i++) {
            Printable cp = (Printable) getComponent(i);
            Paper paper = new Paper();

            paper.setSize(p.getWidth(), p.getHeight());
            double x = p.getImageableX();
            double y = p.getImageableY() + i * height;
            double imwidth = p.getImageableWidth();
            paper.setImageableArea(x, y, imwidth, height);

            PageFormat pf = new PageFormat();
            pf.setPaper(paper);
            // The original orientation is copied so that a landscape page keeps its bands laid out
            // in landscape.
            pf.setOrientation(pageFormat.getOrientation());
            cp.print(graphics, pf, 0);

        }
        return Printable.PAGE_EXISTS;
    }
}
