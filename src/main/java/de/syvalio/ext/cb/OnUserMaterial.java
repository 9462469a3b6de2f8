/*
 * Functional interface that takes one user material per call. The first parameter is a name
 * string, followed by an instance id, two details strings, an id array, a Color, the scalar
 * properties and Instant creation and modification times. The tail places a boolean and an int
 * after each run of arrays: first hygr alone, then the pairs hygrScan_hygr and hygr2, drying and
 * drying2, wetting and wetting2, wsp and wsp2, freeze and freeze2, and thaw and thaw2. It ends
 * with extra and extra2, which have no boolean or int after them.
 */
package de.syvalio.ext.cb;

import java.awt.Color;
import java.time.Instant;

@FunctionalInterface
public interface OnUserMaterial {

    /**
     * Most of the trailing ints are named after the arrays just before them, for example
     * length_drying or length_wsp_wsp2, but the signature does not link them. An implementation
     * should check each length against the actual array sizes before indexing, rather than
     * trusting either one alone.
     */
    void newMaterial(
            String name,
            int instanceId,
            String details1,
            String details2,
            int[] id,
            Color color,
            double poro_eff,
            double vapor_diff,
            double eps,
            double lambda,
            double c,
            double poro_eps,
            double alpha,
            double rho,
            double tau,
            double hygq_c_sorp,
            double hygq_c_exp_sorp,
            double liq_q_c_capillary_moisture,
            double liq_c_border_hygrScan_hygr,
            double liq_c_trans_cap_sat,
            double liq_c_trans_coeff_trans_c_cap,
            Instant created,
            Instant modified,
            double[] hygr,
            boolean liq_q_character,
            int length,
            double[] hygrScan_hygr,
            double[] hygr2,
            boolean liq_q_character_hygrScan,
            int length_hygrScan_hygr,
            double[] drying,
            double[] drying2,
            boolean liq_perm_character,
            int length_drying,
            double[] wetting,
            double[] wetting2,
            boolean liq_perm_exp_character,
            int length_wetting,
            double[] wsp,
            double[] wsp2,
            boolean liq_perm_exp_supply_character,
            int length_wsp_wsp2,
            double[] freeze,
            double[] freeze2,
            boolean liq_q_character_freeze,
            int length_freeze,
            double[] thaw,
            double[] thaw2,
            boolean liq_q_character_thaw,
            int length_thaw,
            double[] extra,
            double[] extra2
    );
}
