/*
 * Flux result kinds, each carrying a plain and an average translation key, a plain and an average
 * unit string, and the matching TwoArrayVektor. The module-taking overloads pick the average key
 * and unit only when the module is ChartModules.FluxOverTimeAverage; any other module, null
 * included, gets the plain pair.
 */
package de.syvalio.graph.main.core.data.constants;

import de.syvalio.graph.main.core.annotation.Unused;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;

public enum TwoArrayResults implements IResults {
    /**
     * For example, kvFluK reports kg/m s normally and kg/m²s under FluxOverTimeAverage.
     */
    kvFluK("options.kvFluK", "options.kvFluK.average", TwoArrayVektor.kvFluK, "kg/m s", "kg/m²s"),
    kvFluD("options.kvFluD", "options.kvFluD.average", TwoArrayVektor.kvFluD, "kg/m s", "kg/m²s"),
    kvFluT("options.kvFluT", "options.kvFluT.average", TwoArrayVektor.kvFluT, "W/m", "W/m²"),
    /**
     * Both units are empty, so nameUnit for these ends in empty brackets.
     */
    @Unused kvFluH("options.kvFluH", "options.kvFluH.average", TwoArrayVektor.kvFluH, "", ""),
    @Unused kvVXY("options.kvVXY", "options.kvVXY.average", TwoArrayVektor.kvVXY, "", "");

    private final Translatable translatable;
    private final Translatable translatableAverage;
    private final TwoArrayVektor vector;
    private final String unitString;
    private final String averageUnitString;

    TwoArrayResults(String key, String keyAverage, TwoArrayVektor twoArrayVektor, String unit,
                    String unitAverage) {
        this.translatable = new TranslationKey(key);
        this.translatableAverage = new TranslationKey(keyAverage);
        this.vector = twoArrayVektor;
        this.unitString = unit;
        this.averageUnitString = unitAverage;
    }

    @Override
    public String toString() {
        return translate();
    }

    @Override
    public String translate() {
        // Ignores the average key; title() without a module still uses the inherited
        // options.<name>.name lookup, not this key.
        return Translator.translate(translatable);
    }

    public TwoArrayVektor vector() {
        return vector;
    }

    @Override
    public String translate(IModules module) {
        if (module == ChartModules.FluxOverTimeAverage) {
            return Translator.translate(translatableAverage);
        }
        return Translator.translate(translatable);
    }

    @Override
    public String title(IModules module) {
        // Title equals translate(module), so nameUnit(module) pairs module-specific text and unit;
        // kvFluT under FluxOverTimeAverage gives its average text followed by [W/m²].
        return translate(module);
    }

    @Override
    public String unit(IModules module) {
        if (module == ChartModules.FluxOverTimeAverage) {
            return averageUnitString;
        }
        return unitString;
    }
}
