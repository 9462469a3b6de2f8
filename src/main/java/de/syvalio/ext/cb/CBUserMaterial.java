/*
 * Functional interface that takes one user material record per call, with the alias it belongs to
 * placed first. Apart from the leading alias, its parameters follow CBMaterial with two
 * differences. The absorption boolean, index string and type are absent, so created and modified
 * come directly before absorptionValues. The final int is named userLength instead of flags.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBUserMaterial {

    /**
     * From emission through solar, each group passes a boolean, a type, a values array and a
     * spectrum array, in that order. The compiler checks only types, and many neighbouring
     * parameters are double[], so an implementation that reads them by position must keep this
     * exact order.
     */
    void onUserMaterial(
            String alias,
            int materialId,
            String name,
            String description,
            int[] catalogIds,
            int type,
            double density,
            double porosity,
            double vaporResistance,
            double conductivity,
            double heatCapacity,
            double emissivity,
            double absorptance,
            double reflectance,
            double transmittance,
            double hygroscopicPoint,
            double hygroscopicFactor,
            double porosityPoint,
            double porosityFactor,
            double saturationPoint,
            double saturationFactor,
            long created,
            long modified,
            double[] absorptionValues,
            boolean emission,
            int emissionType,
            double[] emissionValues,
            double[] emissionSpectrum,
            boolean reflection,
            int reflectionType,
            double[] reflectionValues,
            double[] reflectionSpectrum,
            boolean transmission,
            int transmissionType,
            double[] transmissionValues,
            double[] transmissionSpectrum,
            boolean shortWave,
            int shortWaveType,
            double[] shortWaveValues,
            double[] shortWaveSpectrum,
            boolean longWave,
            int longWaveType,
            double[] longWaveValues,
            double[] longWaveSpectrum,
            boolean radiation,
            int radiationType,
            double[] radiationValues,
            double[] radiationSpectrum,
            boolean solar,
            int solarType,
            double[] solarValues,
            double[] solarSpectrum,
            int userLength
    );
}
