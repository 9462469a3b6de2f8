/*
 * Fits a gradient to a target shape by the inherited directional rule, while keeping multi-stop
 * gradients whole.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.util;

import java.awt.GradientPaint;
import java.awt.Shape;

import org.jfree.chart.util.DirectionalGradientPaintTransformer;

/**
 * A variant of DirectionalGradientPaintTransformer but capable of using
 * LinearGradientPaint with multiple colors.
 *
 */
public class LinearGradientPaintTransformer extends DirectionalGradientPaintTransformer
{
	@Override
	public GradientPaint transform(GradientPaint paint, Shape target)
	{
		GradientPaint p = super.transform(paint, target);
		// A plain GradientPaint holds only two colors, so a DelegateLinearGradientPaint is rebuilt
		// from the transformed end points plus its own fractions and colors.
		if(paint instanceof DelegateLinearGradientPaint)
		{
			return new DelegateLinearGradientPaint(
				p.getPoint1(),
				p.getPoint2(),
				((DelegateLinearGradientPaint)paint).getFractions(),
				((DelegateLinearGradientPaint)paint).getColors());
		}
		return p;
	}
}
