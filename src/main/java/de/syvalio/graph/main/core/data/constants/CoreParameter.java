/*
 * Flags for the core calculation; the last three constants are marked Unused.
 */
package de.syvalio.graph.main.core.data.constants;

import de.syvalio.graph.main.core.annotation.Unused;

public enum CoreParameter {
    heat,
    cap,
    heatOfVap,
    heatOfFus,
    exact,
    conv,
    @Unused list,
    @Unused hmean,
    @Unused corr
}
