/*
 * Holds one material's fixed property set (scalar values, a color, a unit system and several
 * two-dimensional tables) and hands it out through the IMaterial getters. Three constructors chain
 * into the last one: the first fixes the unit to SystemUnits.SI, the second derives the
 * calculation mode from the sortab table, and the last stores everything as given. getCore builds
 * a Core from the material on first use and caches it, while getMaterialDataDifference builds
 * fresh Core instances to compare two materials. Equality and hashing cover every stored value,
 * and the tables are compared element by element.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.graph.main.core.annotation.Unused;
import de.syvalio.graph.main.core.data.ICore;
import de.syvalio.graph.main.core.data.constants.MaterialFunction;
import de.syvalio.graph.main.core.data.et.IMaterial;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Material implements IMaterial {

    private final static Logger logger = LoggerFactory.getLogger(Material.class);

    /**
     * Unit system the values were given in. getMaterialDataDifference uses it to choose its
     * tolerance, and equals requires it to match.
     */
    private final SystemUnits initialUnit;

    private final String name;
    private final Color color;
    private final float rho;
    private final float w95;
    private final float cap;

    @Unused
    private final float dlamx;
    @Unused
    private final float dlamy;

    private final float zulmd;
    private final float por;
    private final float wf;
    private final float wmax;
    @Unused
    private final float tetai;
    @Unused
    private final float rhi;
    /**
     * The tables are kept by reference as passed in and returned the same way, so a caller that
     * changes their contents also changes what equals and hashCode see.
     */
    private final float[][] bltabx;
    private final float[][] bltaby;
    private final float[][] bmytabx;
    private final float[][] bmytaby;
    private final float[][] sortab;
    private final MaterialFunction.Mode mode;
    private final float[][] fktabsx;
    private final float[][] fktabsy;
    private final float[][] fktabrx;
    private final float[][] fktabry;
    /**
     * Built by getCore on first use and reused afterwards, so it is not final and starts out null.
     */
    private ICore core;

    /**
     * Picks the mode from the row count of sortab, where more than two rows means TABULATED. A
     * table of 3 rows gives TABULATED, while null or a table with 0 to 2 rows gives FUNCTION.
     */
    private static MaterialFunction.Mode ofSortab(@Nullable float[][] sortab) {
        if (sortab != null && sortab.length > 2) {
            return MaterialFunction.Mode.TABULATED;
        }
        return MaterialFunction.Mode.FUNCTION;
    }

    public Material(@NotNull final String name, final Color color,
                    final float rho, final float w95,
                    final float cap, @Unused final float dlamx,
                    @Unused final float dlamy, final float zulmd, final float por,
                    final float wf, final float wmax, @Unused final float tetai,
                    @Unused final float rhi, final float[][] bltabx, final float[][] bltaby,
                    final float[][] bmytabx, final float[][] bmytaby,
                    final float[][] sortab,
                    final float[][] fktabsx,
                    final float[][] fktabsy,
                    final float[][] fktabrx,
                    final float[][] fktabry) {
        // Sets the unit system to SystemUnits.SI and otherwise behaves like the next constructor.
        this(name, color, SystemUnits.SI, rho, w95, cap, dlamx, dlamy, zulmd, por, wf, wmax, tetai, rhi, bltabx, bltaby, bmytabx, bmytaby, sortab, fktabsx, fktabsy, fktabrx, fktabry);
    }

    public Material(@NotNull final String name, final Color color, SystemUnits initialUnit,
                    final float rho, final float w95,
                    final float cap, @Unused final float dlamx,
                    @Unused final float dlamy, final float zulmd, final float por,
                    final float wf, final float wmax, @Unused final float tetai,
                    @Unused final float rhi, final float[][] bltabx, final float[][] bltaby,
                    final float[][] bmytabx, final float[][] bmytaby,
                    final float[][] sortab,
                    final float[][] fktabsx,
                    final float[][] fktabsy,
                    final float[][] fktabrx,
                    final float[][] fktabry) {
        // Derives the mode from sortab before delegating, so on this path the mode always follows
        // the table's row count.
        this(name, color, initialUnit, rho, w95, cap, dlamx, dlamy, zulmd, por, wf, wmax, tetai, rhi, bltabx, bltaby, bmytabx, bmytaby, sortab, ofSortab(sortab), fktabsx, fktabsy, fktabrx, fktabry);
    }

    /**
     * Stores every argument as given and does not check mode against sortab. name must not be
     * null, since the first step calls replace on it.
     */
    public Material(final String name, final Color color, SystemUnits initialUnit, float rho, float w95, float cap, float dlamx, float dlamy, float zulmd, float por, float wf, float wmax,
                    float tetai, float rhi, float[][] bltabx, float[][] bltaby, float[][] bmytabx, float[][] bmytaby, float[][] sortab, MaterialFunction.Mode mode, float[][] fktabsx, float[][] fktabsy,
                    float[][] fktabrx, float[][] fktabry) {
        // Every occurrence of the character 'ﾳ' in the name is stored as '³', and getName and
        // equals both see the replaced form.
        this.name = name.replace('ﾳ', '³');
        this.color = color;
        this.initialUnit = initialUnit;
        this.rho = rho;
        this.w95 = w95;
        this.cap = cap;
        this.dlamx = dlamx;
        this.dlamy = dlamy;
        this.zulmd = zulmd;
        this.por = por;
        this.wf = wf;
        this.wmax = wmax;
        this.tetai = tetai;
        this.rhi = rhi;
        this.bltabx = bltabx;
        this.bltaby = bltaby;
        this.bmytabx = bmytabx;
        this.bmytaby = bmytaby;
        this.sortab = sortab;
        this.mode = mode;
        this.fktabsx = fktabsx;
        this.fktabsy = fktabsy;
        this.fktabrx = fktabrx;
        this.fktabry = fktabry;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Color getColor() {
        return color;
    }

    // Density
    @Override
    public float getRho() {
        return rho;
    }

    @Override
    public float getW95() {
        return w95;
    }

    // Heat capacity
    @Override
    public float getCap() {
        return cap;
    }

    @Override
    public float getDlamx() {
        return dlamx;
    }

    @Override
    public float getDlamy() {
        return dlamy;
    }

    @Override
    public float getZulmd() {
        return zulmd;
    }

    // Porosity
    @Override
    public float getPor() {
        return por;
    }

    @Override
    public float getWf() {
        return wf;
    }

    @Override
    public float getWmax() {
        return wmax;
    }

    @Override
    public float getTetai() {
        return tetai;
    }

    @Override
    public float getRhi() {
        return rhi;
    }

    @Override
    public float[][] getBltabx() {
        return bltabx;
    }

    @Override
    public float[][] getBltaby() {
        return bltaby;
    }

    @Override
    public float[][] getBmytabx() {
        return bmytabx;
    }

    @Override
    public float[][] getBmytaby() {
        return bmytaby;
    }

    @Override
    public float[][] getSortab() {
        return sortab;
    }

    @Override
    public float[][] getFktabsx() {
        return fktabsx;
    }

    @Override
    public float[][] getFktabsy() {
        return fktabsy;
    }

    @Override
    public float[][] getFktabrx() {
        return fktabrx;
    }

    @Override
    public float[][] getFktabry() {
        return fktabry;
    }

    @Override
    public MaterialFunction.Mode getMode() {
        return mode;
    }

    @Override
    public synchronized ICore getCore() throws CoreException {
        // Because the method is synchronized, concurrent first calls share one Core. If the Core
        // constructor throws CoreException, the field stays null and the next call tries again.
        if (core == null) {
            core = new Core(this);
        }
        return core;
    }

    @Override
    public SystemUnits getInitialUnit() {
        return initialUnit;
    }

    @Override
    public Optional<String> getMaterialDataDifference(Material material) {

        // The tolerance is 1.0E-9 when both materials use the same unit system and 1.0E-3 when
        // they differ.
        double epsilon = material.initialUnit == this.initialUnit ? 1.0E-9 : 1.0E-3;

        // The checks run in a fixed order (heat capacity, porosity, density, water content), and
        // the first mismatch returns its translated message, so at most one difference is
        // reported. The argument's value is passed first, so a zero there always counts as a
        // match.
        if (!equalsWithinEpsilon(material.cap, this.cap, epsilon)) {
            logger.info("Material {}: heat capacity {} vs {}", this.name, material.cap, this.cap);
            return Optional.of(Translator.translate("maingraphic.warning.components.heatCapacity"));
        }

        if (!equalsWithinEpsilon(material.por, this.por, epsilon)) {
            logger.info("Material {}: porosity {} vs {}", this.name, material.por, this.por);
            return Optional.of(Translator.translate("maingraphic.warning.components.porosity"));
        }

        // Density gets four times the tolerance, which is 4.0E-3 across unit systems. So 1000.0
        // against 1000.003 passes, while 1000.0 against 1000.005 does not.
        if (!equalsWithinEpsilon(material.rho, this.rho, 4 * epsilon)) {
            logger.info("Material {}: density {} vs {}", this.name, material.rho, this.rho);
            return Optional.of(Translator.translate("maingraphic.warning.components.rho"));
        }

        // Two temporary Core objects are built here instead of the one cached by getCore.
        // Try-with-resources closes both on every exit, including the early return.
        try (Core coreMaterial = new Core(material);
             Core core = new Core(this)) {
            // Both cores are asked for the water content at 1.0, and the results are compared with
            // the plain epsilon, without the density multiplier.
            double wf = coreMaterial.calculateWaterContent(1.0);
            double wfother = core.calculateWaterContent(1.0);
            if (!equalsWithinEpsilon(wf, wfother, epsilon)) {
                logger.info("Material {}: free water saturation {} vs {}", this.name, wf, wfother);
                return Optional.of(Translator.translate("maingraphic.warning.components.waterSaturation"));
            }
        } catch (CoreException e) {
            logger.error(e.getMessage(), e);
        }

        return Optional.empty();
    }

    /**
     * Compares two values; if the first value is 0, true is returned.
     *
     * @param val1    first value to be compared
     * @param val2    second value to be compared
     * @param epsilon allowed difference
     * @return true if val1 is 0 or the values differ by less than epsilon
     */
    private static boolean equalsWithinEpsilon(double val1, double val2,
                                               double epsilon) {
        // The result is not symmetric: equalsWithinEpsilon(0, 5, 1e-9) is true while
        // equalsWithinEpsilon(5, 0, 1e-9) is false. A NaN in val2 fails unless val1 is 0.
        return val1 == 0 || Math.abs(val1 - val2) < epsilon;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Material)) {
            return false;
        }
        final Material material = (Material) o;
        // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0f as different from -0.0f,
        // which matches how hashCode boxes the floats.
        return Float.compare(material.rho, rho) == 0
                && Float.compare(material.w95, w95) == 0
                && Float.compare(material.cap, cap) == 0
                && Float.compare(material.dlamx, dlamx) == 0
                && Float.compare(material.dlamy, dlamy) == 0
                && Float.compare(material.zulmd, zulmd) == 0
                && Float.compare(material.por, por) == 0
                && Float.compare(material.wf, wf) == 0
                && Float.compare(material.wmax, wmax) == 0
                && Float.compare(material.tetai, tetai) == 0
                && Float.compare(material.rhi, rhi) == 0
                && initialUnit == material.initialUnit
                && Objects.equals(name, material.name)
                && Objects.equals(color, material.color)
                && Arrays.deepEquals(bltabx, material.bltabx)
                && Arrays.deepEquals(bltaby, material.bltaby)
                && Arrays.deepEquals(bmytabx, material.bmytabx)
                && Arrays.deepEquals(bmytaby, material.bmytaby)
                && Arrays.deepEquals(sortab, material.sortab) && mode == material.mode
                && Arrays.deepEquals(fktabsx, material.fktabsx)
                && Arrays.deepEquals(fktabsy, material.fktabsy)
                && Arrays.deepEquals(fktabrx, material.fktabrx)
                && Arrays.deepEquals(fktabry, material.fktabry);
    }

    @Override
    public int hashCode() {
        // Scalars, unit, name, color and mode go through Objects.hash. Each table is then folded
        // in with the usual multiplier of 31 using deepHashCode, covering the same fields that
        // equals compares.
        int result = Objects.hash(initialUnit, name, color, rho, w95, cap,
                dlamx, dlamy, zulmd, por, wf, wmax, tetai, rhi, mode);
        result = 31 * result + Arrays.deepHashCode(bltabx);
        result = 31 * result + Arrays.deepHashCode(bltaby);
        result = 31 * result + Arrays.deepHashCode(bmytabx);
        result = 31 * result + Arrays.deepHashCode(bmytaby);
        result = 31 * result + Arrays.deepHashCode(sortab);
        result = 31 * result + Arrays.deepHashCode(fktabsx);
        result = 31 * result + Arrays.deepHashCode(fktabsy);
        result = 31 * result + Arrays.deepHashCode(fktabrx);
        result = 31 * result + Arrays.deepHashCode(fktabry);
        return result;
    }
}
