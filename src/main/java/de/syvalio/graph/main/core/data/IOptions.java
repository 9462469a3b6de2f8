/*
 * Options holder that exposes only a list of upper MinMax bounds.
 */
package de.syvalio.graph.main.core.data;

import de.syvalio.graph.main.core.annotation.Unused;
import de.syvalio.graph.main.core.data.dt.primitives.MinMax;

import java.util.List;

@Unused
public interface IOptions {
    List<MinMax> getUpperBounds();
}
