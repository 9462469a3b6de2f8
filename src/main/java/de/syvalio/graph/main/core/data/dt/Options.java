/*
 * Holds a list of MinMax upper bounds and returns the same list reference it was given.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.graph.main.core.annotation.Unused;
import de.syvalio.graph.main.core.data.IOptions;
import de.syvalio.graph.main.core.data.dt.primitives.MinMax;

import java.util.List;

@Unused
public class Options implements IOptions {

    private final List<MinMax> ub;

    public Options(List<MinMax> ub) {
        this.ub = ub;
    }

    @Override
    public List<MinMax> getUpperBounds() {
        return ub;
    }
}
