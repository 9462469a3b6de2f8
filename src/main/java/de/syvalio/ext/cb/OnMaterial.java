/*
 * Functional interface that takes one material per call, passing a java.awt.Color, short property
 * names and validity bounds as Instant values. After the scalar properties comes a spectralEps
 * block. Then seven groups, from alpha through emission, each pass a boolean flag, an int and two
 * double arrays whose names end in _data and _f.
 */
package de.syvalio.ext.cb;

import java.awt.Color;
import java.time.Instant;

@FunctionalInterface
public interface OnMaterial {

    /**
     * The eps block does not follow the pattern of the later groups. After spectralEps it has a
     * surface string, an int, the validFrom and validTil times and a single eps_abs_f array. An
     * implementation must not read it like the seven groups that follow, and because those groups
     * share the same types, swapping two of them would still compile.
     */
    void newMaterial(
            int instanceId,
            String name,
            String description,
            int[] id,
            Color color,
            double density,
            double poro,
            double mu,
            double lambda,
            double c,
            double eps,
            double alpha,
            double rho,
            double tau,
            double hygqCSorp,
            double hygCExpSorp,
            double liqqCBIC,
            double liqcBIC,
            double liqCTransCapSat,
            double liqCTransCoeffTransCCap,
            boolean spectralEps,
            String surface,
            int qCAbsorption,
            Instant validFrom,
            Instant validTil,
            double[] eps_abs_f,
            boolean spectralAlpha,
            int qCAlpha,
            double[] alpha_data,
            double[] alpha_f,
            boolean spectralRho,
            int qCRho,
            double[] rho_data,
            double[] rho_f,
            boolean spectralTau,
            int qCTau,
            double[] tau_data,
            double[] tau_f,
            boolean spectralRadiation,
            int qCRadiation,
            double[] radiation_data,
            double[] radiation_f,
            boolean spectralReflection,
            int qCReflection,
            double[] reflection_data,
            double[] reflection_f,
            boolean spectralTransmission,
            int qCTransmission,
            double[] transmission_data,
            double[] transmission_f,
            boolean spectralEmission,
            int qCEmission,
            double[] emission_data,
            double[] emission_f
    );
}
