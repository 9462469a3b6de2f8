/*
 * Functional interface that takes one material record per call as a flat list of parameters: id,
 * name, description and catalog ids, then the scalar physical properties, then an absorption
 * block, then creation and modification times as long values. Optical property groups follow, and
 * a final int flags value closes the list. It has exactly one abstract method, so a lambda or
 * method reference can implement it.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBMaterial {

    /**
     * Only the order of the parameters ties them to their meaning. From emission through solar,
     * each group passes a boolean, a type, a values array and a spectrum array. The absorption
     * group differs: it has a boolean, an index string and a type before the created and modified
     * times, and its values array comes after them. Many neighbouring parameters are double or
     * double[], so swapping two of them still compiles.
     */
    void onMaterial(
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
        boolean absorption,
        String absorptionIndex,
        int absorptionType,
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
        int flags
    );
}
