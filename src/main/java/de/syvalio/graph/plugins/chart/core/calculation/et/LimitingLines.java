/*
 * Supplies the XY series that draw a limiting function's lines.
 */
package de.syvalio.graph.plugins.chart.core.calculation.et;

import java.util.Collection;

import net.jcip.annotations.Immutable;

import org.jfree.data.xy.XYSeries;

@Immutable
public interface LimitingLines {

    Collection<XYSeries> series();
}
