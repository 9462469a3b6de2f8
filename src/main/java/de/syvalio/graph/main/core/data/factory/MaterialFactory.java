/*
 * Builds a Material from a parsed material definition by reading the scalars at positions 0, 1, 2,
 * 5 and 6 of its scalar list and the item table of its first function. of drives the work, and
 * every number passes through getFromScalar. That method checks the string against a
 * DecimalScientificFormat, then hands the original text to a unit-typed converter and takes its SI
 * value as a float. The sorption table either gets two fixed rows or comes from extractSortab,
 * which places the function items by their 1-based index. Values not read here go to Material as
 * NaN, zero or null.
 */
package de.syvalio.graph.main.core.data.factory;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.graph.main.core.data.constants.MaterialFunction;
import de.syvalio.graph.main.core.data.dt.Material;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.types.wufi1d.FunctionType;
import de.syvalio.types.wufi1d.ItemType;
import de.syvalio.types.wufi1d.MaterialType;
import de.syvalio.types.wufi1d.ScalarType;
import de.syvalio.unit.Density;
import de.syvalio.unit.Heat;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.Porosity;
import de.syvalio.unit.Water;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MaterialFactory {

    private static final Logger logger = LoggerFactory.getLogger(MaterialFactory.class);

    private MaterialFactory() {
    }

    /**
     * Expects at least seven scalars and a first function that is a FunctionType. The strings are
     * read in the given unit system and every result is converted to SI, which is why the Material
     * is built with SystemUnits.SI.
     */
    public static Material of(MaterialType<ScalarType> material, SystemUnits unit) {
        final var dsf = new DecimalScientificFormat();

        final String name = material.getName();

        final List<ScalarType> sc = material.getScalars().getScalar();

        final String scalar0 = sc.get(0).getData();
        final String scalar1 = sc.get(1).getData();
        final String scalar2 = sc.get(2).getData();
        final String scalar5 = sc.get(5).getData();
        final String scalar6 = sc.get(6).getData();

        float rho = getFromScalar(scalar0, dsf, v -> new Density(v, unit));
        float kdm = Float.NaN;
        float ce = getFromScalar(scalar2, dsf, v -> new Heat.Capacity(v, unit));
        float dlamx = 0.00f;
        float dlamy = 0.00f;
        float zulmd = Float.NaN;
        float ps = getFromScalar(scalar1, dsf, v -> new Porosity(v, unit));
        float tetar = getFromScalar(scalar5, dsf, v -> new Water.Content(v, unit));
        float tetaf = getFromScalar(scalar6, dsf, v -> new Water.Content(v, unit));
        // Derived from the converted porosity: ps 0.35 gives wmax 350, and an empty porosity
        // scalar makes both NaN.
        float wmax = 1000.0f * ps;
        float tetai = Float.NaN;
        float rhi = Float.NaN;

        final FunctionType fun = (FunctionType) material.getFunctions().getFunction().get(0);
        final List<ItemType> items = fun.getItems().getContent();

        final boolean isSorptionGenerated = fun.getGenerated();
        final var modeValue = fun.getGenerationMode();
        final MaterialFunction.Mode mode = MaterialFunction.Mode.of(modeValue);

        final float[][] sortab;
        // The fixed two-row table is used only when the function is marked generated and both
        // water contents are positive. A NaN from an empty scalar fails the comparison, so the
        // table is then read from the items.
        if (isSorptionGenerated && tetar > 0 && tetaf > 0) {
            sortab = new float[2][2];
            sortab[0][0] = 0.8f;
            sortab[0][1] = tetar;

            sortab[1][0] = 1.0f;
            sortab[1][1] = tetaf;
        } else {
            sortab = extractSortab(items, dsf, v -> new Humidity.Relative(v, unit),
                    v -> new Water.Content(v, unit));
        }

        return new Material(name, null, SystemUnits.SI, rho, kdm, ce, dlamx, dlamy,
                zulmd, ps, tetaf, wmax, tetai, rhi, null, null,
                null, null, sortab, mode, null, null, null, null);
    }


    /**
     * Item indices are 1-based and must run from 1 to items.size(). A duplicate index overwrites
     * the earlier row and leaves another row null. Column 0 uses the x converter and column 1 the
     * y converter.
     */
    private static float[][] extractSortab(Collection<ItemType> items, NumberFormat format, UnitConverter unitConverterX,
            UnitConverter unitConverterY) {
        int length = items.size();
        final float[][] floats = new float[length][];
        for (ItemType item : items) {
            final int index = item.getIndex().intValue() - 1;
            floats[index] = new float[2];
            floats[index][0] = extractItem(item, ItemType::getX, format, unitConverterX);
            floats[index][1] = extractItem(item, ItemType::getY, format, unitConverterY);
        }
        return floats;
    }

    private static float extractItem(ItemType itemType, Function<ItemType, String> extractor, NumberFormat format,
            UnitConverter unitConverter) {
        final var value = extractor.apply(itemType);
        return getFromScalar(value, format, unitConverter);
    }

    /**
     * Empty text yields NaN, and text that fails to parse logs a warning and yields 0.0f. The
     * parse result is discarded, so the format only gates the string and the converter receives
     * the original text.
     */
    private static float getFromScalar(String scalar, NumberFormat format, UnitConverter unitConverter) {

        if (scalar.isEmpty()) {
            return Float.NaN;
        }

        try {
            format.parse(scalar);
            return unitConverter.convert(scalar).getValue(SystemUnits.SI).floatValue();
        } catch (ParseException e) {
            logger.warn("failed to get value from {}", scalar);
        }

        return 0.0f;
    }

}
