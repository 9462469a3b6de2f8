/*
 * Swaps the two drawing passes of XYLineAndShapeRenderer: item shapes are drawn in pass 0 and
 * lines in pass 1, so lines are painted over the shapes.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.renderer;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class ShapesFirstXYLineAndShapeRenderer extends XYLineAndShapeRenderer {
    public ShapesFirstXYLineAndShapeRenderer(){
        super();
    }
    public ShapesFirstXYLineAndShapeRenderer(boolean lines, boolean shapes){
        super(lines, shapes);
    }
    @Override
    protected boolean isLinePass(int pass) {
        return pass==1;
    }

    @Override
    protected boolean isItemPass(int pass) {
        return pass==0;
    }

}
