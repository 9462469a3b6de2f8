package de.syvalio.grid;

import de.syvalio.gui.translation.Translator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Is responsible for the computation of the local grid parameters and the local grid itself for one dimension.
 *
 */

public final class GridInt
{
    static final AtomicInteger ERROR_ID = new AtomicInteger(1);
    static final Map<Integer, String> ERROR_MESSAGES = new HashMap<>();

    static {
        // initialize the configuration
        Configuration.initialize();
    }

    /**
     * A null array counts as length 0, so it fails whenever the expected length is positive.
     */
    static void checkOutputLength(final int n, final int[] kj, final int n0, final double[] dx) {
        // check length of output arrays 
        final int arrLen = kj == null ? 0 : kj.length;
        if (arrLen != n) {
            throw new IllegalArgumentException(
                Translator.translate("THE_LENGTH_OF_THE_S_ARRAY_IS_D_MUST_BE_D", new Object[]{"kj", arrLen, n}));
        }
        final int dxLen = dx == null ? 0 : dx.length;
        if (dxLen != n0) {
            throw new IllegalArgumentException(
                Translator.translate("THE_LENGTH_OF_THE_S_ARRAY_IS_D_MUST_BE_D", new Object[]{"dx", dxLen, n0}));
        }
    }

    // parameters provided by the main grid
    private final int n; // the number of layers for this dimension
    private final double[] wj; // the total widths of the layers
    private final int n0; // the global number of elements for this axis
    private final GridProfile profile; // the profile with the various grid parameters

    // arrays with the given input values
    private double[] dmjInput;
    private int[] njInput;
    private double[] ejInput;

    // arrays with the computed parameters
    private double[] dmj; // Size 2*n, the allowed min size at the layer boundaries
    private int[] nj; // Size n, the number of elements per layer
    private double[] ej; // Size 2*n, the expansion parameters
    private int[] kj; // Size n, the asymmetry parameters, one value only: 
        //      equals to -nj if the lowest value is adiabatic,
        //       equals to  nj if the highest value is adiabatic,
        //       equals to  nj as default value

    // arrays with computed grid values:
    private final double[] rdj; // Size n, dodd/deven values for u direction
    private final double[] dx; // Size n0, the element widths

    /**
     * Create a new instance
     *
     * @param n the number of layers for this dimension
     * @param wj the total widths of the layers array (size=n)
     * @param n0 the global number of elements for this axis
     * @param profile the grid profile for this axis
     */
    GridInt(final int n, final double[] wj, final int n0, final GridProfile profile)
    {
        // basic checks 
        if (n < 1) {
            throw new IllegalArgumentException(Translator.translate("S_MAY_NOT_BE_SMALLER_THAN_D", new Object[]{"n", 1}));
        }
        // Every layer needs at least one element, so n0 cannot be below n.
        if (n0 < n) {
            throw new IllegalArgumentException(Translator.translate("S_MAY_NOT_BE_SMALLER_THAN_D", new Object[]{"n0", n}));
        }
        if (wj == null) {
            throw new IllegalArgumentException(Translator.translate("ARRAY_S_MAY_NOT_BE_NULL", new Object[]{"wj"}));
        }
        if (wj.length != n) {
            throw new IllegalArgumentException(
                Translator.translate("THE_LENGTH_OF_THE_S_ARRAY_IS_D_MUST_BE_D", new Object[]{"wj", wj.length, n}));
        }
        for (int i = 0; i < n; i++) {
            if (wj[i] <= 0.0) {
                throw new IllegalArgumentException(Translator.translate("WIDTH_OF_LAYER_D_MAY_NOT_0_0_OR_LESS", new Object[]{i}));
            }
        }
        if (profile == null) {
            throw new IllegalArgumentException(Translator.translate("PROFILE_MUST_NOT_BE_NULL"));
        }
        // set the values
        this.n = n;
        // The array is kept by reference, so later changes made by the caller affect this grid.
        this.wj = wj;
        this.n0 = n0;
        this.profile = profile;
        // create the internal arrays
        this.dmj = new double[2 * n];
        this.nj = new int[n];
        this.ej = new double[2 * n];
        this.kj = new int[n];
        this.rdj = new double[n];
        this.dx = new double[n0];
    }

    /**
     *
     * @param dmj the dmj array input values or 0.
     */
    public synchronized void setDmjInput(final double[] dmj) {
        // null clears the input. In the array, a 0 entry leaves that size free and a positive one
        // fixes it.
        if (dmj != null && dmj.length != 2 * n) {
            throw new IllegalArgumentException(
                Translator.translate("THE_LENGTH_OF_THE_S_ARRAY_IS_D_MUST_BE_D", new Object[]{"dmj", dmj.length, 2 * n}));
        }
        this.dmjInput = dmj;
    }

    /**
     *
     * @param dmj the dmj values (nonnull and length==2*n)
     */
    public synchronized void setDmj(final double[] dmj) {
        if (dmj == null) {
            throw new IllegalArgumentException(Translator.translate("ARRAY_S_MAY_NOT_BE_NULL", new Object[]{"dmj"}));
        }
        if (dmj.length != 2 * n) {
            throw new IllegalArgumentException(
                Translator.translate("THE_LENGTH_OF_THE_S_ARRAY_IS_D_MUST_BE_D", new Object[]{"dmj", dmj.length, 2 * n}));
        }
        this.dmj = dmj;
    }

    /**
     *
     * @return the dmj array
     */
    public synchronized double[] getDmj() {
        // Returns the internal array, not a copy; writes by the caller change this grid's state
        // outside the lock.
        return dmj;
    }

    /**
     *
     * @param nj the nj array input values or 0.
     */
    public synchronized void setNjInput(final int[] nj) {
        // A 0 entry leaves that layer's count free; negative counts are rejected.
        if (nj != null && nj.length != n) {
            throw new IllegalArgumentException(
                Translator.translate("THE_LENGTH_OF_THE_S_ARRAY_IS_D_MUST_BE_D", new Object[]{"nj", nj.length, n}));
        }
        if (nj != null) {
            for (int i = 0; i < n; i++) {
                if (nj[i] < 0) {
                    throw new IllegalArgumentException(
                        Translator.translate("ILLEGAL_NUMBER_OF_ELEMENTS_FOR_LAYER_D_D", new Object[]{i, nj[i]}));
                }
            }
        }
        this.njInput = nj;
    }

    /**
     *
     * @param nj nonnull and length==n
     */
    public synchronized void setNj(final int[] nj) {
        if (nj == null) {
            throw new IllegalArgumentException(Translator.translate("ARRAY_S_MAY_NOT_BE_NULL", new Object[]{"nj"}));
        }
        if (nj.length != n) {
            throw new IllegalArgumentException(
                Translator.translate("THE_LENGTH_OF_THE_S_ARRAY_IS_D_MUST_BE_D", new Object[]{"nj", nj.length, n}));
        }
        for (int i = 0; i < n; i++) {
            if (nj[i] < 1) {
                throw new IllegalArgumentException(
                    Translator.translate("ILLEGAL_NUMBER_OF_ELEMENTS_FOR_LAYER_D_D", new Object[]{i, nj[i]}));
            }
        }
        this.nj = nj;
    }

    /**
     *
     * @return the nj array
     */
    public synchronized int[] getNj() {
        return nj;
    }

    /**
     *
     * @param ej the ej array input values or 0.
     */
    public synchronized void setEjInput(final double[] ej) {
        if (ej != null && ej.length != 2 * n) {
            throw new IllegalArgumentException(
                Translator.translate("THE_LENGTH_OF_THE_S_ARRAY_IS_D_MUST_BE_D", new Object[]{"ej", ej.length, 2 * n}));
        }
        if (ej != null) {
            for (int i = 0; i < n; i++) {
                // 0 leaves the factor free, and any given factor must be at least 1. Even slots
                // are checked as expansion factors, odd slots as contraction factors.
                if (ej[2 * i] != 0. && ej[2 * i] < 1.0) {
                    throw new IllegalArgumentException(
                        Translator.translate("ILLEGAL_EXPANSION_FACTOR_FOR_LAYER_D_F", new Object[]{i, ej[2 * i]}));
                }
                if (ej[2 * i + 1] != 0. && ej[2 * i + 1] < 1.0) {
                    throw new IllegalArgumentException(
                        Translator.translate("ILLEGAL_CONTRACTION_FACTOR_FOR_LAYER_D_F", new Object[]{i, ej[2 * i + 1]}));
                }
            }
        }
        this.ejInput = ej;
    }

    /**
     *
     * @param ej the ej values (nonnull and length==2*n)
     */
    public synchronized void setEj(final double[] ej) {
        if (ej == null) {
            throw new IllegalArgumentException(Translator.translate("ARRAY_S_MAY_NOT_BE_NULL", new Object[]{"ej"}));
        }
        if (ej.length != 2 * n) {
            throw new IllegalArgumentException(
                Translator.translate("THE_LENGTH_OF_THE_S_ARRAY_IS_D_MUST_BE_D", new Object[]{"ej", ej.length, 2 * n}));
        }
        for (int i = 0; i < n; i++) {
            // Unlike the input setter, 0 is not accepted here.
            if (ej[2 * i] < 1.0) {
                throw new IllegalArgumentException(
                    Translator.translate("ILLEGAL_EXPANSION_FACTOR_FOR_LAYER_D_F", new Object[]{i, ej[2 * i]}));
            }
            if (ej[2 * i + 1] < 1.0) {
                throw new IllegalArgumentException(
                    Translator.translate("ILLEGAL_CONTRACTION_FACTOR_FOR_LAYER_D_F", new Object[]{i, ej[2 * i + 1]}));
            }
        }
        this.ej = ej;
    }

    /**
     *
     * @return the ej array
     */
    public synchronized double[] getEj() {
        return ej;
    }

    /**
     *
     * @param kj array (nonnull and length=n)
     */
    public synchronized void setKj(final int[] kj) {
        if (kj == null) {
            throw new IllegalArgumentException(Translator.translate("ARRAY_S_MAY_NOT_BE_NULL", new Object[]{"kj"}));
        }
        // Only the length is checked here; range and parity against nj are checked in
        // computeVolumes.
        if (kj.length != n) {
            throw new IllegalArgumentException(
                Translator.translate("THE_LENGTH_OF_THE_S_ARRAY_IS_D_MUST_BE_D", new Object[]{"kj", kj.length, n}));
        }
        this.kj = kj;
    }

    /**
     *
     * @return the kj array
     */
    public synchronized int[] getKj() {
        return kj;
    }

    /**
     *
     * @return the rdj array
     */
    public synchronized double[] getRdj() {
        return rdj;
    }

    /**
     *
     * @return the dx values 
     */
    public synchronized double[] getDx() {
        return dx;
    }

    /**
     * Compute the local parameters. The idea is to first compute the nj and dmj on the basis of heuristics, and then
     * adjust the ej and increase or decrease the dmj appropriately. Depending on the resulting dmj's the number of
     * layers are adjusted; in the process it can happen, that the optimal closed form solution for ej is not modified
     * before the last one in the process, for short layers. So at the end, the ej are adjusted again.
     */
    public synchronized void computeLayerParams() {
        // compute nj, 
        heuristicNjDmj();
        // match interfaces
        matchInterfacesNjDmj();
        // compute ej, scale the dmj accordingly
        optimizeGlobalEjDmj();
        // reassign nj by trying to keep same quantity of work for each layer
        redistributeNj();
        // adjust the local ej
        adjustLocalEjOrDmj();
    }

    /**
     * Step 0 of the iterative scheme, if needed. The main GUI uses the adjusted quantities, which are not always easy
     * to obtain from the local GUI; this procedure takes the given /required input values (from dmjInput, ejInput,
     * njInput), and adjust the nj and dmj values to record in the local arrays. After that, the other step are skipped.
     *
     */
    public synchronized void adjustParamsLocal() {
        // All three input arrays and kj must be set before this call; a null input array ends in a
        // NullPointerException.
        int nTot = 0;
        for (int i = 0; i < n; i++) {
            // Here every layer count must be given and positive, and the counts must add up to n0.
            if (njInput[i] <= 0) {
                throw new IllegalStateException(
                    Translator.translate("ILLEGAL_NUMBER_OF_ELEMENTS_FOR_LAYER_D_D", new Object[]{i, njInput[i]}));
            }
            nTot += njInput[i];
        }
        if (nTot != n0) {
            throw new IllegalStateException(
                Translator.translate("THE_TOTAL_NUMBER_OF_ELEMENTS_IS_D_MUST_BE_D", new Object[]{nTot, n0}));
        }
        for (int i = 0; i < n; i++) {
            // kj is validated only where adjustDmjFixedKjForLayer will use it as given: both
            // factors given and both sizes left at 0.
            if (ejInput[2 * i] < 1. || ejInput[2 * i + 1] < 1. || dmjInput[2 * i] != 0. || dmjInput[2 * i + 1] != 0.) {
                // ok
            } else if (Math.abs(kj[i]) > njInput[i]) {
                throw new IllegalArgumentException(Translator
                    .translate("ILLEGAL_ASYMMETRY_PARAMETER_FOR_LAYER_D_D_S", new Object[]{i, kj[i], ""}));
            } else if (((njInput[i] - kj[i]) % 2) == 1) {
                // nj - kj must be even so that (nj + kj) / 2 and (nj - kj) / 2 are whole element
                // counts. Example: nj=5, kj=1 give 3 and 2.
                throw new IllegalArgumentException(Translator.translate("ILLEGAL_ASYMMETRY_PARAMETER_FOR_LAYER_D_D_S",
                    new Object[]{i, njInput[i], String.format(" - %d is odd.", kj[i])}));
            }
        }
        // if all is good, arguments are good, assign. Outside of that, no further check for quality of arguments
        for (int i = 0; i < n; i++) {
            // Inputs are copied only after every layer has passed, so a rejected call leaves nj,
            // dmj and ej unchanged.
            dmj[2 * i] = dmjInput[2 * i];
            dmj[2 * i + 1] = dmjInput[2 * i + 1];
            nj[i] = njInput[i];
            ej[2 * i] = ejInput[2 * i];
            ej[2 * i + 1] = ejInput[2 * i + 1];
        }
        // ok, adjust the remaining values
        for (int i = 0; i < n; i++) {
            if (ej[2 * i] >= 1. && ej[2 * i + 1] >= 1. && dmj[2 * i] > 0. && dmj[2 * i + 1] > 0.) {
                double wCalc;
                // check the viability of the quantities
                if (ej[2 * i] < 1.0000000001) {
                    wCalc = dmj[2 * i] * ((nj[i] + kj[i]) / 2);
                } else if (kj[i] > -nj[i]) {
                    wCalc = dmj[2 * i] * (Math.pow(ej[2 * i], (nj[i] + kj[i]) / 2) - 1.) / (ej[2 * i] - 1.);
                } else {
                    wCalc = 0.;
                }
                if (ej[2 * i + 1] < 1.0000000001) {
                    wCalc += dmj[2 * i + 1] * ((nj[i] - kj[i]) / 2);
                } else if (kj[i] < nj[i]) {
                    wCalc += dmj[2 * i + 1] * (Math.pow(ej[2 * i + 1], (nj[i] - kj[i]) / 2) - 1.)
                        / (ej[2 * i + 1] - 1.);
                }
                if (Math.abs(wCalc / wj[i] - 1.) < 1.e-10) {
                }
            } else if (ej[2 * i] >= 1. && ej[2 * i + 1] >= 1. && dmj[2 * i] == 0. && dmj[2 * i + 1] == 0.) {
                // ej and kj given, compute the dmj directly
                adjustDmjFixedKjForLayer(i);
            } else {
                // ej or dmj are to be adjusted 
                adjustEjOrDmjForLayer(i);
            }
        }
    }

    /**
     * Compute the volumes x - the method assumes a good set of parameters for the ej's, the dmj's, the nj's and the kj,
     * checks the parameters are within good bounds and boundaries, in case something is wrong.
     */
    public synchronized void computeVolumes() {
        // compute local vectors
        int iElem = 0;
        // initial check - on values, and presence of elements
        int nTot = 0;
        // The range checks and the element count run for all layers before any dx entry is
        // written.
        for (int i = 0; i < n; i++) {
            if (nj[i] < 1) {
                throw new IllegalStateException(
                    Translator.translate("ILLEGAL_NUMBER_OF_ELEMENTS_FOR_LAYER_D_D", new Object[]{i, nj[i]}));
            } else if (Math.abs(kj[i]) > nj[i]) {
                throw new IllegalStateException(
                    Translator.translate("ILLEGAL_ASYMMETRY_PARAMETER_FOR_LAYER_D_D_S", new Object[]{i, kj[i], ""}));
            } else if (dmj[2 * i] <= 0.) {
                throw new IllegalStateException(
                    Translator.translate("ILLEGAL_LEFTMOST_ELEMENT_FOR_LAYER_D_F", new Object[]{i, dmj[2 * i]}));
            } else if (dmj[2 * i + 1] <= 0.) {
                throw new IllegalStateException(
                    Translator.translate("ILLEGAL_RIGHTMOST_ELEMENT_FOR_LAYER_D_F", new Object[]{i, dmj[2 * i + 1]}));
            } else if (ej[2 * i] < 1.) {
                throw new IllegalStateException(
                    Translator.translate("ILLEGAL_EXPANSION_FACTOR_FOR_LAYER_D_F", new Object[]{i, ej[2 * i]}));
            } else if (ej[2 * i + 1] < 1.) {
                throw new IllegalStateException(
                    Translator.translate("ILLEGAL_CONTRACTION_FACTOR_FOR_LAYER_D_F", new Object[]{i, ej[2 * i + 1]}));
            }
            nTot += nj[i];
        }
        // check if total number of elements is correct
        if (nTot > n0) {
            throw new IllegalStateException(Translator.translate("THE_TARGET_NUMBER_OF_ELEMENTS_IS_TOO_SMALL"));
        }
        if (nTot < n0) {
            throw new IllegalStateException(Translator.translate("THE_TARGET_NUMBER_OF_ELEMENTS_IS_TOO_LARGE"));
        }
        // building the actual diagram
        for (int i = 0; i < n; i++) {
            // check if kj and nj are consistent - not same parity of kj and nj cannot be used
            if (((nj[i] - kj[i]) % 2) == 1) {
                // An odd nj - kj would make the integer halves (nj ± kj) / 2 drop an element, so
                // the layer would not hold nj elements.
                throw new IllegalStateException(Translator.translate("ILLEGAL_ODD_VALUE_OF_NJ_KJ_D", new Object[]{i}));
            }
            // layer first side
            double wCurr = wj[i];
            // Layout by kj. With kj >= nj the layer grows from the left wall, starting at
            // dmj[2*i]. With kj <= -nj it grows from the right wall, starting at dmj[2*i+1].
            // Otherwise (nj + kj) / 2 elements grow from the left and (nj - kj) / 2 from the
            // right, towards a peak inside the layer.
            if (kj[i] >= nj[i]) {
                double dCurr = dmj[2 * i];
                for (int j = 0; j < nj[i] - 1; j++) {
                    dx[iElem++] = dCurr;
                    wCurr -= dCurr;
                    dCurr *= ej[2 * i];
                }
                // The last element takes the leftover width, so the layer sums to wj exactly.
                // Example: wj=10, dmj=1, ej=2, nj=3 give 1, 2, 7. rdj then compares it with the
                // next element the series would give: 7/4 = 1.75.
                dx[iElem++] = wCurr;
                // neighbour dodd
                rdj[i] = wCurr / dCurr;
            } else if (kj[i] <= -nj[i]) {
                // compute all elements, from outside in, then just reverse the order
                double dCurr = dmj[2 * i + 1];
                // Jump to the last slot of this layer and fill towards its start, so the smallest
                // element, dmj[2*i+1], sits at the right wall.
                iElem = iElem + (nj[i] - 1);
                for (int j = 0; j < nj[i] - 1; j++) {
                    dx[iElem--] = dCurr;
                    wCurr -= dCurr;
                    dCurr *= ej[2 * i + 1];
                }
                // The index is back on the first slot of the layer. The leftover width goes there,
                // next to the left interface.
                dx[iElem] = wCurr;
                // Step past the layer to the first slot of the next one.
                iElem = iElem + nj[i];
                // neighbour dodd
                rdj[i] = wCurr / dCurr;
            } else { // -nj < kj < nj, symmetrical one way or the other
                double dCurr = dmj[2 * i];
                // boundaries: one side from the box wall to the symmetry plane, 
                //   the other from the symmetry plane to the box interface - both could be done together
                //   but with a check how to start nearing the middle of the box
                // fill the left half
                for (int j = 0; 2 * j < nj[i] + kj[i] - 2; j++) {
                    dx[iElem++] = dCurr;
                    wCurr -= dCurr;
                    dCurr *= ej[2 * i];
                }
                dx[iElem] = dCurr;
                wCurr -= dCurr;
                // The index stands on the last left element. Adding the (nj - kj) / 2 right
                // elements moves it to the last slot of the layer, so the right part can be filled
                // backwards from the outer wall.
                iElem += (nj[i] - kj[i]) / 2;
                // neighbour dodd
                double bigL = dCurr;
                // then fill the right half
                dCurr = dmj[2 * i + 1];
                for (int j = 0; 2 * j < nj[i] - kj[i] - 2; j++) {
                    dx[iElem--] = dCurr;
                    wCurr -= dCurr;
                    dCurr *= ej[2 * i + 1];
                }
                // After the backward loop the index sits on the first right element, next to the
                // left part. This element takes the leftover width, so the layer sums to wj
                // exactly. Example: wj=6, nj=4, kj=0, both dmj=1 and both ej=2 give 1, 2 | 2, 1,
                // with the leftover 2 in the third slot.
                dx[iElem] = wCurr;
                // From the first right element, (nj - kj) / 2 slots further on is the first slot
                // of the next layer.
                iElem += (nj[i] - kj[i]) / 2;
                // Ratio of the leftover element to the largest left element; it is 1 in the
                // example above.
                rdj[i] = wCurr / bigL;
            }
        }
    }

    /**
     * This method provides an initial heuristic computation of the initial nj's for each layer, and of the dmj's
     * depending on the nj.
     *
     */

    synchronized void heuristicNjDmj() {
        // heuristic from the profile parameters, if nj's are not given
        int nFreeLayers = 0; // the number of free layers
        double wTotal = 0.; // the sum of the free wj's
        int nToShare = n0; // the number of nodes for the free layers only
        // A layer is free when njInput is null or its entry is 0 or less. Fixed layers take their
        // counts out of n0 first.
        for (int i = 0; i < n; i++) {
            if (njInput == null || njInput[i] <= 0) {
                nFreeLayers++;
                wTotal += wj[i];
            } else {
                nToShare -= njInput[i];
            }
        }
        // check if nmin*nFreeLayers<nToShare
        if (nToShare - nFreeLayers * profile.nmin < 0) {
            throw new IllegalStateException(Translator.translate("THE_TARGET_NUMBER_OF_ELEMENTS_IS_TOO_SMALL"));
        }
        // A flat share per free layer plus a share proportional to width. Example: n0=100,
        // flat=0.4, linear=0.6 and free widths 1 and 3 give nFlat=20, coeffLin=60, and nj of 35
        // and 65.
        int nFlat = (int) ((nToShare * profile.flat) / nFreeLayers);
        double coeffLin = nToShare * profile.linear;
        if (nFlat < profile.nmin) {
            // Raising nFlat to nmin takes the added elements out of the linear share.
            coeffLin -= ((profile.nmin - nFlat) * nFreeLayers) / (1. - profile.flat) * profile.linear;
            nFlat = profile.nmin;
        }
        // compute according to the total width and the proposed parameters
        for (int i = 0; i < n; i++) {
            if (njInput != null && njInput[i] > 0) {
                nj[i] = njInput[i];
            } else {
                // The cast truncates, so the free nj can sum to less than nToShare; the later
                // steps hand out the rest.
                nj[i] = nFlat + (int) ((coeffLin * wj[i]) / wTotal);
            }
        }
        // note that the values of nj may need adjustments depending on the constraints on the total width

        // then the dmj
        for (int i = 0; i < n; i++) {
            if (dmjInput != null && dmjInput[2 * i] != 0.) {
                dmj[2 * i] = dmjInput[2 * i];
            } else if (njInput != null && njInput[i] > 0) {
                // The initial boundary size is the mean element width wj / nj times q0, or times
                // q0fixed for layers with a given count. A non-zero dmjInput entry overrides both.
                dmj[2 * i] = wj[i] / nj[i] * profile.q0fixed;
            } else {
                dmj[2 * i] = wj[i] / nj[i] * profile.q0;
            }
            if (dmjInput != null && dmjInput[2 * i + 1] != 0.) {
                dmj[2 * i + 1] = dmjInput[2 * i + 1];
            } else if (njInput != null && njInput[i] > 0) {
                dmj[2 * i + 1] = wj[i] / nj[i] * profile.q0fixed;
            } else {
                dmj[2 * i + 1] = wj[i] / nj[i] * profile.q0;
            }
        }
    }

    /**
     * This method matches the dmj's of neighboring layers when it is easily possible - for the moment, it will just
     * smooth up the result of the first computation. Here, we consider that dmj==-value means that the dmj is forced at
     * that point, either by the layer itself or taken over from the neighboring layer.
     * <p>
     * If neighboring layers have different dmj at an interface, the associated functional is Sum(k=0,n){log(dm{k}
     * {u,right}/dm{k+1}{u,left})**2. Minimizing the functional is done by finding the zeros of F=Sum(k=0,n){log(dm{k}
     * {u,right}/dm{k+1}{u,left}) * (dlog(dm{k}{u,right})/d(nb{k})) * (dnb{k}/dnb{k})}).
     *
     */
    synchronized void matchInterfacesNjDmj() {
        // compute number of elements derivative per node; the arrays are sized with the emptiness in mind - not all of the elements might be used
        double[] itfj = new double[n];
        // compute local derivative w.r.t. the nb and their total
        double itfTotal = 0.;
        // dmj[2*i+1] and dmj[2*i+2] are the two sides of the interface between layers i and i+1. A
        // non-positive value leaves the interface alone.
        for (int i = 0; i < n - 1; i++) {
            // do nothing if any of the dmj's are locked
            if (dmj[2 * i + 1] > 0. && dmj[2 * i + 2] > 0.) {
                // At each interface the larger of the two touching sizes is lowered to the smaller
                // one, unless it was given. The log ratio is added as weight to the free layer
                // whose size was lowered, so that layer gets more of the leftover elements.
                final double itfDiff = Math.log(dmj[2 * i + 2]) - Math.log(dmj[2 * i + 1]);
                if (itfDiff < 0.) { // dm{u,right}{i} > dm{u, left}{i+1}
                    if (dmjInput == null || dmjInput[2 * i + 1] == 0.) {
                        dmj[2 * i + 1] = dmj[2 * i + 2];
                        // adjust the local derivative
                        if (njInput == null || njInput[i] <= 0) {
                            itfj[i] -= itfDiff;
                            itfTotal -= itfDiff;
                        }
                    }
                } else {
                    if (dmjInput == null || dmjInput[2 * i + 2] == 0.) {
                        dmj[2 * i + 2] = dmj[2 * i + 1];
                        // adjust the local derivative
                        if (njInput == null || njInput[i + 1] <= 0) {
                            itfj[i + 1] += itfDiff;
                            itfTotal += itfDiff;
                        }
                    }
                }
            }
        }
        // and the two outer ends, provided they are not given
        // if one node is penalized, associate the penalization to the current layer
        if (dmj[0] > 0.) {
            // The outer walls are multiplied by dendfact, and both ends add -ln(dendfact) to the
            // weight. This is positive for dendfact below 1, e.g. about 0.69 for 0.5.
            final double itfDiff = -Math.log(profile.dendfact);
            if (dmjInput == null || dmjInput[0] == 0.) {
                dmj[0] = dmj[0] * profile.dendfact;
                if (njInput == null || njInput[0] <= 0) {
                    itfj[0] += itfDiff;
                    itfTotal += itfDiff;
                }
            }
        }
        if (dmj[2 * n - 1] > 0.) {
            double itfDiff = Math.log(profile.dendfact);
            if (dmjInput == null || dmjInput[2 * n - 1] == 0.) {
                dmj[2 * n - 1] = dmj[2 * n - 1] * profile.dendfact;
                if (njInput == null || njInput[n - 1] <= 0) {
                    itfj[n - 1] -= itfDiff;
                    itfTotal -= itfDiff;
                }
            }
        }
        // increase or decrease nb for the nb that are free
        int nFreeLayers = 0;
        int nToShare = n0;
        for (int i = 0; i < n; i++) {
            nToShare -= nj[i];
            if (njInput == null || njInput[i] <= 0) {
                nFreeLayers++;
            }
        }
        // Fixed layers enter with their given counts, so a negative remainder means they alone
        // exceed n0.
        if (nToShare < 0) {
            throw new IllegalStateException(Translator.translate("THE_TARGET_NUMBER_OF_ELEMENTS_IS_TOO_SMALL"));
        }
        // define the external elements
        for (int i = 0; i < n; i++) {
            if (njInput == null || njInput[i] <= 0) {
                if (itfTotal > 0.) {
                    // Leftover elements are shared in proportion to the weights and truncated, so
                    // a few may remain for redistributeNj. Example: 7 to share with weights 1 and
                    // 2 gives 2 and 4, leaving 1. Free layers with zero weight get none here,
                    // unless all weights are zero, when the split is even.
                    nj[i] = nj[i] + (int) ((nToShare * itfj[i]) / itfTotal);
                } else {
                    nj[i] = nj[i] + (int) (nToShare / (double) nFreeLayers);
                }
            }
        }
    }

    /**
     * Here, the task is to optimize globally the ej and dmj. Starting from e0, the ej are increased by efact up to
     * emax, and the free dmj are scaled by qfact at each step, as long as the product of the squared width ratios
     * w{j}/wcarac{j} exceeds qfact to the power of the number of scaled dmj. If one of the sides is adiabatic, just
     * one of the stretching factors is used.
     * <p>
     * After this, the free dmj are scaled by the residual factor.
     *
     */

    synchronized void optimizeGlobalEjDmj() {
        // locally compute the best e's provided the local nj's 
        double eCurr = profile.e0;
        double rProd = 1.;
        int sumToScale = 0;
        while (true) {
            // default values
            rProd = 1.;
            sumToScale = 0;
            int dToScale;
            for (int i = 0; i < n; i++) {
                // first check if at least one of the interfaces is free
                if (dmj[2 * i] < 0. && dmj[2 * i + 1] < 0.) {
                    // A negative dmj marks an adiabatic side. At least one side must stay positive
                    // to anchor the layer.
                    throw new IllegalStateException(
                        Translator.translate("LAYER_D_MAY_NOT_HAVE_BOTH_INTERFACES_ADIABATIC", new Object[]{i}));
                }
                // ok, set temp to bounds given, or to current value
                if (ejInput != null && ejInput[2 * i] != 0.) {
                    ej[2 * i] = ejInput[2 * i];
                } else {
                    ej[2 * i] = eCurr;
                }
                if (ejInput != null && ejInput[2 * i + 1] != 0.) {
                    ej[2 * i + 1] = ejInput[2 * i + 1];
                } else {
                    ej[2 * i + 1] = eCurr;
                }
                // set kj to default values
                if (dmj[2 * i + 1] < 0.) { // right is fixed=adiabatic
                    kj[i] = nj[i];
                } else if (dmj[2 * i] < 0.) { // left is fixed=adiabatic
                    kj[i] = -nj[i];
                } else if (ej[2 * i] < 1.0000000001 && ej[2 * i + 1] < 1.0000000001) { // if both ej's are 1, take the side with the larger dmj
                    if (dmj[2 * i + 1] >= dmj[2 * i]) {
                        kj[i] = nj[i];
                    } else {
                        kj[i] = -nj[i];
                    }
                } else {
                    // adjust so that dmj[2*i;2*i+1] are the same level
                    double kTmp = (Math.log(dmj[2 * i + 1]) + ((nj[i] - 1) / 2.) * Math.log(ej[2 * i + 1])
                        - Math.log(dmj[2 * i]) - ((nj[i] - 1) / 2.0) * Math.log(ej[2 * i]))
                        / (Math.log(ej[2 * i]) / 2.0 + Math.log(ej[2 * i + 1]) / 2.0);
                    // kTmp is the kj at which the elements grown from the two walls meet at about
                    // the same size on a log scale. Values beyond ±nj mean the layer grows from
                    // one wall only.
                    if (kTmp > nj[i]) {
                        kj[i] = nj[i];
                    } else if (kTmp < -nj[i]) {
                        kj[i] = -nj[i];
                    } else {
                        // make sure we keep the same parity
                        kTmp += nj[i] % 2;
                        kTmp /= 2.0;
                        // Rounds kTmp to the nearest value with the parity of nj, so nj - kj stays
                        // even. Example: nj=5 and kTmp=0.4 give (0.4+1)/2 = 0.7, which rounds to
                        // 1, so kj=1. nj=4 and kTmp=1.2 give 0.6, which rounds to 1, so kj=2.
                        kj[i] = 2 * (int) Math.round(kTmp) - (nj[i] % 2);
                    }
                } // ok, compute the characteristic width with this value
                double wCarac;
                if (kj[i] >= nj[i]) {
                    if (ej[2 * i] < 1.0000000001) {
                        wCarac = nj[i] * dmj[2 * i];
                    } else {
                        // Geometric sum of nj elements starting at dmj[2*i]. Example: dmj=1, ej=2,
                        // nj=3 give (8-1)/1 = 7 = 1+2+4. Factors below 1.0000000001 are treated as
                        // 1, because the formula divides by ej - 1.
                        wCarac = dmj[2 * i] * (Math.pow(ej[2 * i], nj[i]) - 1.) / (ej[2 * i] - 1.);
                    }
                    // dToScale counts how many free dmj this layer adds to the exponent. A
                    // one-sided layer counts its growing dmj twice, and a two-sided layer counts
                    // one per free side, so each layer adds 0 to 2. A free dmj capped by the given
                    // dmj of the neighbour across the interface is not counted.
                    if (dmjInput == null) {
                        dToScale = 2;
                    } else if (dmjInput[2 * i] != 0.) {
                        dToScale = 0;
                    } else if (i != 0 && dmjInput[2 * i - 1] > 0.
                        && dmj[2 * i] * profile.qfact > dmjInput[2 * i - 1]) {
                        dToScale = 0;
                    } else {
                        dToScale = 2;
                    }
                } else if (kj[i] <= -nj[i]) {
                    if (ej[2 * i + 1] < 1.0000000001) {
                        wCarac = nj[i] * dmj[2 * i + 1];
                    } else {
                        wCarac = dmj[2 * i + 1] * (Math.pow(ej[2 * i + 1], nj[i]) - 1.) / (ej[2 * i + 1] - 1.);
                    }
                    if (dmjInput == null) {
                        dToScale = 2;
                    } else if (dmjInput[2 * i + 1] != 0.) {
                        dToScale = 0;
                    } else if (i != n - 1 && dmjInput[2 * i + 2] > 0.
                        && dmj[2 * i + 1] * profile.qfact > dmjInput[2 * i + 2]) {
                        dToScale = 0;
                    } else {
                        dToScale = 2;
                    }
                } else {
                    if (ej[2 * i] < 1.0000000001) {
                        wCarac = ((nj[i] + kj[i]) / 2) * dmj[2 * i];
                    } else {
                        wCarac = dmj[2 * i] * (Math.pow(ej[2 * i], (nj[i] + kj[i]) / 2) - 1.) / (ej[2 * i] - 1.);
                    }
                    if (ej[2 * i + 1] < 1.0000000001) {
                        wCarac += ((nj[i] - kj[i]) / 2) * dmj[2 * i + 1];
                    } else {
                        wCarac += dmj[2 * i + 1] * (Math.pow(ej[2 * i + 1], (nj[i] - kj[i]) / 2) - 1.)
                            / (ej[2 * i + 1] - 1.);
                    }
                    if (dmjInput == null) {
                        dToScale = 1;
                    } else if (dmjInput[2 * i] != 0.) {
                        dToScale = 0;
                    } else if (i != 0 && dmjInput[2 * i - 1] > 0.
                        && dmj[2 * i] * profile.qfact > dmjInput[2 * i - 1]) {
                        dToScale = 0;
                    } else {
                        dToScale = 1;
                    }
                    if (dmjInput == null) {
                        dToScale += 1;
                    } else if (dmjInput[2 * i + 1] != 0.) {
                        dToScale += 0;
                    } else if (i != n - 1 && dmjInput[2 * i + 2] > 0.
                        && dmj[2 * i + 1] * profile.qfact > dmjInput[2 * i + 2]) {
                        dToScale += 0;
                    } else {
                        dToScale += 1;
                    }
                }
                // if the width represented by this layer and this dmj is too small, fall back to uniform elements
                if (wj[i] / wCarac < 1.e-10) {
                    // Math.pow can overflow to infinity for large nj, which drives the ratio to
                    // zero. Uniform elements keep wCarac finite.
                    ej[2 * i] = 1.;
                    ej[2 * i + 1] = 1.;
                    wCarac = ((nj[i] + kj[i]) / 2) * dmj[2 * i] + ((nj[i] - kj[i]) / 2) * dmj[2 * i + 1];
                }
                // The squared ratios are multiplied over all layers. The loop continues only while
                // this product exceeds qfact to the power of the number of free dmj. Example:
                // qfact=2 with four free dmj needs a product above 16.
                rProd *= Math.pow((wj[i] / wCarac), 2);
                sumToScale += dToScale;
            }
            // continue while the product is better than the qfact**scaling=limit
            if (!(eCurr * profile.efact < profile.emax + 1.e-10) || !(rProd > Math.pow(profile.qfact, sumToScale))) {
                // The test runs before scaling, so rProd, sumToScale and ej after the loop
                // describe the dmj that are kept. The residual scaling below relies on this.
                break;
            }
            // next expansion factor, scale the free dmj by qfact
            eCurr *= profile.efact;
            // Scaling uses the same cap as the count above. A free dmj that would grow past the
            // given dmj across the interface is set to that value instead.
            for (int i = 0; i < n; i++) {
                if (dmjInput == null) {
                    dmj[2 * i] *= profile.qfact;
                } else if (dmjInput[2 * i] == 0.) {
                    if (i != 0 && dmjInput[2 * i - 1] > 0.
                        && dmj[2 * i] * profile.qfact > dmjInput[2 * i - 1]) {
                        dmj[2 * i] = dmjInput[2 * i - 1];
                    } else {
                        dmj[2 * i] *= profile.qfact;
                    }
                }
                if (dmjInput == null) {
                    dmj[2 * i + 1] *= profile.qfact;
                } else if (dmjInput[2 * i + 1] == 0.) {
                    if (i != n - 1 && dmjInput[2 * i + 2] > 0.
                        && dmj[2 * i + 1] * profile.qfact > dmjInput[2 * i + 2]) {
                        dmj[2 * i + 1] = dmjInput[2 * i + 2];
                    } else {
                        dmj[2 * i + 1] *= profile.qfact;
                    }
                }
            }
        }
        // uniformly scale all free dmj by the residual factor
        if (sumToScale > 0) {
            // Spreads the remaining ratio evenly over the free dmj. Example: rProd=9 with two free
            // dmj gives a factor of 3 for each.
            double residFact = Math.pow(rProd, 1. / sumToScale);
            for (int i = 0; i < n; i++) {
                if (dmjInput == null) {
                    dmj[2 * i] = dmj[2 * i] * residFact;
                } else if (dmjInput[2 * i] == 0.) { // if possible, we are already dealing with the maximum quantities here!
                    if (i != 0 && dmjInput[2 * i - 1] > 0.
                        && dmj[2 * i] * residFact > dmjInput[2 * i - 1]) {
                        dmj[2 * i] = dmjInput[2 * i - 1];
                    } else {
                        dmj[2 * i] = dmj[2 * i] * residFact;
                    }
                }
                if (dmjInput == null) {
                    dmj[2 * i + 1] = dmj[2 * i + 1] * residFact;
                } else if (dmjInput[2 * i + 1] == 0.) { // if possible, we are already dealing with the maximum quantities here!
                    if (i != n - 1 && dmjInput[2 * i + 2] > 0.
                        && dmj[2 * i + 1] * residFact > dmjInput[2 * i + 2]) {
                        dmj[2 * i + 1] = dmjInput[2 * i + 2];
                    } else {
                        dmj[2 * i + 1] = dmj[2 * i + 1] * residFact;
                    }
                }
            }
        }
    }

    /**
     * The idea is to homogenize the work done in each layer; the skew, k, has an impact, just as the ej and/or dmj
     * who could be fixed due to adjacent geometry.
     *
     * <p>
     * For each layer, two values are computed based on nj, kj, ej and dmj: wcarac and wlast. Then r=w{j}/wcarac{j}
     * is the ratio of the layer, and w{j}/(wcarac{j}-wlast{j}) the ratio it would have with one element less.
     * Elements are first given to the layers with the largest r, then moved from the layer with the smallest r to
     * layers with a larger r than the giver would get.
     *
     */
    synchronized void redistributeNj() {
        // compute the number of elements to share
        double[] r = new double[n];
        double[] rPrev = new double[n];
        boolean[] rClean = new boolean[n];
        boolean[] hasReceived = new boolean[n];
        boolean[] canGive = new boolean[n];
        int receiver;
        int nToShare = n0;
        for (int i = 0; i < n; i++) {
            nToShare -= nj[i];
        }
        if (nToShare < 0) {
            throw new IllegalStateException(Translator.translate("THE_TARGET_NUMBER_OF_ELEMENTS_IS_TOO_SMALL"));
        }
        // Each transfer takes an element from a layer that has never received one and marks the
        // receiver, so it cannot give again in this call. Givers stop at nmin, so the number of
        // transfers is bounded.
        for (;;) {
            // locally compute the best e's provided the local nj's 
            for (int i = 0; i < n; i++) {
                if (njInput == null || njInput[i] <= 0) {
                    // Only free layers above nmin that have not received an element may give. This
                    // keeps elements from moving back and forth.
                    if (nj[i] <= profile.nmin) {
                        canGive[i] = false;
                    } else if (hasReceived[i]) {
                        canGive[i] = false;
                    } else {
                        canGive[i] = true;
                    }
                    // r and rPrev are cached and recomputed only for layers whose nj changed.
                    if (rClean[i]) {
                        continue; // no need to recompute
                    }
                    // set kj to default values
                    if (dmj[2 * i + 1] < 0.) { // right is fixed=adiabatic
                        kj[i] = nj[i];
                    } else if (dmj[2 * i] < 0.) { // left is fixed=adiabatic
                        kj[i] = -nj[i];
                    } else if (ej[2 * i] < 1.0000000001 && ej[2 * i + 1] < 1.0000000001) { // if both ej's are 1, take the side with the larger dmj
                        if (dmj[2 * i + 1] >= dmj[2 * i]) {
                            kj[i] = nj[i];
                        } else {
                            kj[i] = -nj[i];
                        }
                    } else {
                        // adjust so that dmj[2*i;2*i+1] are the same level
                        double kTmp = (Math.log(dmj[2 * i + 1]) + ((nj[i] - 1) / 2.) * Math.log(ej[2 * i + 1])
                            - Math.log(dmj[2 * i]) - ((nj[i] - 1) / 2.0) * Math.log(ej[2 * i]))
                            / (Math.log(ej[2 * i]) / 2.0 + Math.log(ej[2 * i + 1]) / 2.0);
                        if (kTmp > nj[i]) {
                            kj[i] = nj[i];
                        } else if (kTmp < -nj[i]) {
                            kj[i] = -nj[i];
                        } else {
                            // make sure we keep the same parity
                            kTmp += nj[i] % 2;
                            kTmp /= 2.0;
                            kj[i] = 2 * (int) Math.round(kTmp) - (nj[i] % 2);
                        }
                    }
                    double wCarac;
                    double wLast;
                    if (kj[i] >= nj[i]) {
                        if (ej[2 * i] < 1.0000000001) {
                            wCarac = nj[i] * dmj[2 * i];
                            wLast = dmj[2 * i];
                        } else {
                            wCarac = dmj[2 * i] * (Math.pow(ej[2 * i], nj[i]) - 1.) / (ej[2 * i] - 1.);
                            wLast = dmj[2 * i] * Math.pow(ej[2 * i], (nj[i] - 1));
                        }
                    } else if (kj[i] <= -nj[i]) {
                        if (ej[2 * i + 1] < 1.0000000001) {
                            wCarac = nj[i] * dmj[2 * i + 1];
                            wLast = dmj[2 * i + 1];
                        } else {
                            wCarac = dmj[2 * i + 1] * (Math.pow(ej[2 * i + 1], nj[i]) - 1.) / (ej[2 * i + 1] - 1.);
                            wLast = dmj[2 * i + 1] * Math.pow(ej[2 * i + 1], (nj[i] - 1));
                        }
                    } else { // default
                        if (ej[2 * i] < 1.0000000001) {
                            wCarac = ((nj[i] + kj[i]) / 2) * dmj[2 * i];
                            wLast = dmj[2 * i];
                        } else {
                            wCarac = dmj[2 * i] * (Math.pow(ej[2 * i], (nj[i] + kj[i]) / 2) - 1.) / (ej[2 * i] - 1.);
                            wLast = dmj[2 * i] * Math.pow(ej[2 * i], (nj[i] + kj[i]) / 2 - 1);
                        }
                        if (ej[2 * i + 1] < 1.0000000001) {
                            wCarac += ((nj[i] - kj[i]) / 2) * dmj[2 * i + 1];
                            wLast = Math.max(wLast, dmj[2 * i + 1]);
                        } else {
                            wCarac += dmj[2 * i + 1] * (Math.pow(ej[2 * i + 1], (nj[i] - kj[i]) / 2) - 1.)
                                / (ej[2 * i + 1] - 1.);
                            wLast = Math.max(wLast,
                                dmj[2 * i + 1] * Math.pow(ej[2 * i + 1], (nj[i] - kj[i]) / 2 - 1));
                        }
                    } // ok, compute the ratios with these values
                    // r compares the layer width with what its elements span. rPrev is the same
                    // ratio with the largest element removed. Example: wj=10, wCarac=8, wLast=4
                    // give r=1.25 and rPrev=2.5.
                    r[i] = wj[i] / wCarac;
                    if (canGive[i]) {
                        rPrev[i] = wj[i] / (wCarac - wLast);
                    }
                    rClean[i] = true;
                }
            }
            // Leftover elements go one at a time to the free layer with the largest r.
            if (nToShare > 0) {
                receiver = -1;
                for (int i = 0; i < n; i++) {
                    if (njInput == null || njInput[i] <= 0) {
                        if (receiver == -1) {
                            receiver = i;
                        } else if (r[i] > r[receiver]) {
                            receiver = i;
                        }
                    }
                }
                if (receiver == -1) {
                    // no free layer left
                    break;
                }
                nj[receiver]++;
                rClean[receiver] = false;
                hasReceived[receiver] = true;
                nToShare--;
            } else {
                int giver;
                while (true) {
                    // find the smallest r
                    giver = -1;
                    for (int i = 0; i < n; i++) {
                        if (canGive[i]) {
                            if (giver == -1) {
                                giver = i;
                            } else if (r[i] < r[giver]) {
                                giver = i;
                            }
                        }
                    }
                    if (giver == -1) {
                        break;
                    }
                    // now give to the highest r above the rPrev of the giver
                    double maxR = rPrev[giver];
                    // A receiver must have r above the giver's rPrev, which is the ratio the giver
                    // would reach with one element less. The largest such r wins.
                    receiver = -1;
                    for (int i = 0; i < n; i++) {
                        if (njInput == null || njInput[i] <= 0) {
                            if (i != giver) {
                                if (r[i] > maxR) {
                                    receiver = i;
                                    maxR = r[i];
                                }
                            }
                        }
                    }
                    if (receiver == -1) {
                        // No layer qualifies, so this giver is skipped for the rest of this pass.
                        canGive[giver] = false;
                    } else {
                        // transfer a node
                        nj[receiver]++;
                        rClean[receiver] = false;
                        hasReceived[receiver] = true;
                        nj[giver]--;
                        rClean[giver] = false;
                        break;
                    }
                }
                if (giver == -1) {
                    // no layer can give any more
                    break;
                }
            }
        }
    }

    /**
     * Local optimization of the ej or dmj of each layer, after the nj have been redistributed.
     *
     */

    synchronized void adjustLocalEjOrDmj() {
        for (int i = 0; i < n; i++) {
            adjustEjOrDmjForLayer(i);
        }
    }

    /**
     * Local adjustments, applying to one layer
     *
     * @param i the layer index
     */
    private void adjustEjOrDmjForLayer(final int i) {
        if (dmj[2 * i] < 0. && dmj[2 * i + 1] < 0.) {
            throw new IllegalStateException(
                Translator.translate("LAYER_D_MAY_NOT_HAVE_BOTH_INTERFACES_ADIABATIC", new Object[]{i}));
        }
        // One element spans the whole layer. Both boundary sizes equal wj, and kj = 1 keeps nj -
        // kj even.
        if (nj[i] == 1) {
            // just leave the two values the same
            dmj[2 * i] = wj[i];
            dmj[2 * i + 1] = wj[i];
            ej[2 * i] = 1.;
            ej[2 * i + 1] = 1.;
            kj[i] = 1;
            return;
        }
        // the ej given as input are kept, the others are adjusted
        boolean adjLeft = (ejInput == null || ejInput[2 * i] == 0.);
        boolean adjRight = (ejInput == null || ejInput[2 * i + 1] == 0.);
        double u;
        double df;
        double f;
        double eCurr;
        double du;
        boolean failed;
        // With both factors given there is nothing to solve. With one factor given and the
        // opposite side adiabatic, the given factor is copied over. Both cases go straight to the
        // fallback.
        if (!adjLeft && !adjRight) {
            failed = true;
        } else if (!adjLeft && dmj[2 * i + 1] < 0.) {
            ej[2 * i + 1] = ej[2 * i];
            failed = true;
        } else if (!adjRight && dmj[2 * i] < 0.) {
            ej[2 * i] = ej[2 * i + 1];
            failed = true;
        } else if (dmj[2 * i] == 0. || dmj[2 * i + 1] == 0.) {
            throw new IllegalStateException(Translator.translate(
                "LAYER_D_WHEN_EITHER_EJ_IS_NOT_FIXED_BOTH_DMJ_MUST_BE_NON_NULL", new Object[]{i}));
        } else {
            // find first value
            if (adjLeft && ej[2 * i] != 0.) {
                eCurr = ej[2 * i];
            } else if (adjRight && ej[2 * i + 1] != 0.) {
                eCurr = ej[2 * i + 1];
            } else {
                // Starting guess when neither free factor holds a previous value.
                eCurr = 1.2;
            }
            failed = true;
            // Newton Raphson, falling back to bissection
            double eMin = 0.;
            double eMax = 0.;
            boolean normalized = false;
            double oldDeltaE = 2. * profile.emax;
            // At most 100 iterations. Leaving the loop without a break keeps failed true and falls
            // through to the fallback below.
            for (int j = 0; j < 100; j++) { // put limit on number of iterations instead
                // of forever
                if (eCurr < 1.0000000001) {
                    eCurr = 1.0000000001;
                } else if (eCurr > profile.emax) {
                    eCurr = profile.emax;
                } // precalculations
                // An adiabatic side fixes kj. The whole layer is then one geometric series from
                // the other wall, and f is its width minus wj.
                if (dmj[2 * i + 1] < 0.) { // right is fixed=adiabatic
                    kj[i] = nj[i];
                    u = dmj[2 * i] * (Math.pow(eCurr, nj[i]) - 1.);
                    f = u / (eCurr - 1.) - wj[i];
                    du = dmj[2 * i] * nj[i] * Math.pow(eCurr, (nj[i] - 1));
                } else if (dmj[2 * i] < 0.) { // left is fixed=adiabatic
                    kj[i] = -nj[i];
                    u = dmj[2 * i + 1] * (Math.pow(eCurr, nj[i]) - 1.);
                    f = u / (eCurr - 1.) - wj[i];
                    du = dmj[2 * i + 1] * nj[i] * Math.pow(eCurr, (nj[i] - 1));
                } else if (!adjLeft) { // f(left,i)=f(right,i-1)
                    double kTmp = (Math.log(dmj[2 * i + 1]) + ((nj[i] - 1) / 2.) * Math.log(eCurr)
                        - Math.log(dmj[2 * i]) - ((nj[i] - 1) / 2.0) * Math.log(ej[2 * i]))
                        / (Math.log(ej[2 * i]) / 2.0 + Math.log(eCurr) / 2.0);
                    if (kTmp > nj[i]) {
                        kj[i] = nj[i];
                    } else if (kTmp < -nj[i]) {
                        kj[i] = -nj[i];
                    } else {
                        // make sure we keep the same parity
                        kTmp += nj[i] % 2;
                        kTmp /= 2.0;
                        kj[i] = 2 * (int) Math.round(kTmp) - (nj[i] % 2);
                    } // ok, compute the characteristic width with this value
                    if (kj[i] >= nj[i]) {
                        if (ej[2 * i] < 1.0000000001) {
                            f = nj[i] * dmj[2 * i] - wj[i];
                        } else {
                            f = dmj[2 * i] * (Math.pow(ej[2 * i], nj[i]) - 1.) / (ej[2 * i] - 1.) - wj[i];
                        }
                        // When the layer grows from the left only, its width does not depend on
                        // the free right factor. u and du are 0, so df is 0 and the step falls
                        // back to bisection.
                        u = 0.;
                        du = 0.;
                    } else if (kj[i] <= -nj[i]) {
                        u = dmj[2 * i + 1] * (Math.pow(eCurr, nj[i]) - 1.);
                        f = u / (eCurr - 1.) - wj[i];
                        du = dmj[2 * i + 1] * nj[i] * Math.pow(eCurr, (nj[i] - 1));
                    } else { // -nj < kj < nj, symmetrical one way or the other
                        u = dmj[2 * i + 1] * (Math.pow(eCurr, (nj[i] - kj[i]) / 2) - 1.);
                        if (ej[2 * i] < 1.0000000001) {
                            f = u / (eCurr - 1.) - wj[i] + ((nj[i] + kj[i]) / 2) * dmj[2 * i];
                        } else {
                            f = u / (eCurr - 1.) - wj[i]
                                + dmj[2 * i] * (Math.pow(ej[2 * i], (nj[i] + kj[i]) / 2) - 1.)
                                / (ej[2 * i] - 1.);
                        }
                        du = dmj[2 * i + 1] * ((nj[i] - kj[i]) / 2)
                            * Math.pow(eCurr, (nj[i] - kj[i]) / 2 - 1);
                    }
                } else if (!adjRight) {
                    // f(right,i)=f(left,i+1)
                    double kTmp = (Math.log(dmj[2 * i + 1]) + ((nj[i] - 1) / 2.) * Math.log(ej[2 * i + 1])
                        - Math.log(dmj[2 * i]) - ((nj[i] - 1) / 2.0) * Math.log(eCurr))
                        / (Math.log(eCurr) / 2.0 + Math.log(ej[2 * i + 1]) / 2.0);
                    if (kTmp > nj[i]) {
                        kj[i] = nj[i];
                    } else if (kTmp < -nj[i]) {
                        kj[i] = -nj[i];
                    } else {
                        // make sure we keep the same parity
                        kTmp += nj[i] % 2;
                        kTmp /= 2.0;
                        kj[i] = 2 * (int) Math.round(kTmp) - (nj[i] % 2);
                    } // ok, compute the characteristic width with this value
                    if (kj[i] >= nj[i]) {
                        u = dmj[2 * i] * (Math.pow(eCurr, nj[i]) - 1.);
                        f = u / (eCurr - 1.) - wj[i];
                        du = dmj[2 * i] * nj[i] * Math.pow(eCurr, (nj[i] - 1));
                    } else if (kj[i] <= -nj[i]) {
                        if (ej[2 * i + 1] < 1.0000000001) {
                            f = nj[i] * dmj[2 * i + 1] - wj[i];
                        } else {
                            f = dmj[2 * i + 1] * (Math.pow(ej[2 * i + 1], nj[i]) - 1.) / (ej[2 * i + 1] - 1.)
                                - wj[i];
                        }
                        u = 0.;
                        du = 0.;
                    } else { // -nj < kj < nj, symmetrical one way or the other
                        u = dmj[2 * i] * (Math.pow(eCurr, (nj[i] + kj[i]) / 2) - 1.);
                        if (ej[2 * i + 1] < 1.0000000001) {
                            f = u / (eCurr - 1.) - wj[i] + ((nj[i] - kj[i]) / 2) * dmj[2 * i + 1];
                        } else {
                            f = u / (eCurr - 1.) - wj[i] + dmj[2 * i + 1]
                                * (Math.pow(ej[2 * i + 1], (nj[i] - kj[i]) / 2) - 1.) / (ej[2 * i + 1] - 1.);
                        }
                        du = dmj[2 * i] * ((nj[i] + kj[i]) / 2)
                            * Math.pow(eCurr, (nj[i] + kj[i]) / 2 - 1);
                    }
                } else {
                    // ej(i)=ej(i+1)
                    double kTmp = (Math.log(dmj[2 * i + 1]) - Math.log(dmj[2 * i])) / Math.log(eCurr);
                    // Both free factors are equal, so the log ratio of the two dmj over ln e gives
                    // kj directly.
                    if (kTmp > nj[i]) {
                        kj[i] = nj[i];
                    } else if (kTmp < -nj[i]) {
                        kj[i] = -nj[i];
                    } else {
                        // make sure we keep the same parity
                        kTmp += nj[i] % 2;
                        kTmp /= 2.0;
                        kj[i] = 2 * (int) Math.round(kTmp) - (nj[i] % 2);
                    } // ok, compute the characteristic width with this value
                    if (kj[i] >= nj[i]) {
                        u = dmj[2 * i] * (Math.pow(eCurr, nj[i]) - 1.);
                        f = u / (eCurr - 1.) - wj[i];
                        du = dmj[2 * i] * nj[i] * Math.pow(eCurr, (nj[i] - 1));
                    } else if (kj[i] <= -nj[i]) {
                        u = dmj[2 * i + 1] * (Math.pow(eCurr, nj[i]) - 1.);
                        f = u / (eCurr - 1.) - wj[i];
                        du = dmj[2 * i + 1] * nj[i] * Math.pow(eCurr, (nj[i] - 1));
                    } else { // -nj < kj < nj, symmetrical one way or the other
                        u = dmj[2 * i] * (Math.pow(eCurr, (nj[i] + kj[i]) / 2) - 1.)
                            + dmj[2 * i + 1] * (Math.pow(eCurr, (nj[i] - kj[i]) / 2) - 1.);
                        f = u / (eCurr - 1.) - wj[i];
                        du = dmj[2 * i] * ((nj[i] + kj[i]) / 2) * Math.pow(eCurr, (nj[i] + kj[i]) / 2 - 1)
                            + dmj[2 * i + 1] * ((nj[i] - kj[i]) / 2)
                                * Math.pow(eCurr, (nj[i] - kj[i]) / 2 - 1);
                    }
                }
                // Derivative of f = u / (e - 1) - wj by the quotient rule, where du is the
                // derivative of u.
                df = (du - u / (eCurr - 1.)) / (eCurr - 1.);
                // once the interval is normalized, step down by resol until a solution is found
                if (normalized) {
                    if (f > 0.) { // no solution yet, step down
                        eCurr = eCurr - profile.resol;
                        if (eCurr <= 1.0000000001) {
                            if (adjLeft) {
                                ej[2 * i] = 1.;
                            }
                            if (adjRight) {
                                ej[2 * i + 1] = 1.;
                            } // set failed flag
                            failed = true;
                            break; // no solution
                        }
                    } else {
                        if (adjLeft) {
                            ej[2 * i] = eCurr;
                        }
                        if (adjRight) {
                            ej[2 * i + 1] = eCurr;
                        } // readjust the dmj
                        // For a one-sided layer the far boundary is set to the size of its largest
                        // element, dmj * ej^(nj - 1).
                        if (kj[i] >= nj[i]) {
                            dmj[2 * i + 1] = dmj[2 * i] * Math.pow(ej[2 * i], nj[i] - 1);
                        } else if (kj[i] <= -nj[i]) {
                            dmj[2 * i] = dmj[2 * i + 1] * Math.pow(ej[2 * i + 1], nj[i] - 1);
                        }
                        failed = false;
                        break;
                    }
                } else {
                    // not yet normalized, narrow the interval
                    if (f > 0.) {
                        // f grows with e, so f > 0 bounds the root from above and f <= 0 bounds it
                        // from below. A 0 in eMin or eMax means no bound yet. This works because e
                        // is kept at 1.0000000001 or more.
                        if (eMax == 0. || eMax > eCurr) {
                            eMax = eCurr;
                        }
                    } else {
                        if (eMin == 0. || eMin < eCurr) {
                            eMin = eCurr;
                        }
                    }
                    if (eMax != 0. && eMax <= 1.0000000001) {
                        if (adjLeft) {
                            ej[2 * i] = 1.;
                        }
                        if (adjRight) {
                            ej[2 * i + 1] = 1.;
                        }
                        failed = true;
                        break; // no solution
                    } else if (eMin >= profile.emax) {
                        if (adjLeft) {
                            ej[2 * i] = profile.emax;
                        }
                        if (adjRight) {
                            ej[2 * i + 1] = profile.emax;
                        }
                        failed = true;
                        break; // no solution
                    } else if (eMin != 0. && eMax != 0. && eMax - eMin < profile.resol) { // its normalizing time!
                        // Snaps to the resol grid just above eMax, then steps down once if needed.
                        // With resol=0.05 and eMax=1.23 this gives 1.25, then 1.20. From then on e
                        // only steps down by resol, so the result is the first grid value below
                        // eMax at which f <= 0.
                        eCurr = profile.resol * ((long) (eMax / profile.resol) + 1);
                        if (eCurr >= eMax) {
                            eCurr = eCurr - profile.resol;
                            if (eCurr <= 1.0000000001) {
                                if (adjLeft) {
                                    ej[2 * i] = 1.;
                                }
                                if (adjRight) {
                                    ej[2 * i + 1] = 1.;
                                }
                                failed = true;
                                break; // no solution
                            }
                        }
                        normalized = true;
                    } else if (wj[i] < f * 1.e-10) { // far too wide, bissect towards the lower bound
                        if (eMin == 0.) {
                            oldDeltaE = eCurr - 1. - 1.e-10;
                            eCurr = 1.0000000001;
                        } else {
                            oldDeltaE = (eCurr - eMin) / 2.;
                            eCurr = (eCurr + eMin) / 2.;
                        }
                    } else if (Math.abs(df) < 1.e-10 * wj[i]) { // the derivative is not so well
                        // defined, take bissection method
                        if (f > 0.) {
                            if (eMin == 0.) {
                                oldDeltaE = eCurr - 1. - 1.e-10;
                                eCurr = 1.0000000001;
                            } else {
                                oldDeltaE = (eCurr - eMin) / 2.;
                                eCurr = (eCurr + eMin) / 2.;
                            }
                        } else {
                            if (eMax == 0.) {
                                oldDeltaE = eCurr - profile.emax;
                                eCurr = profile.emax;
                            } else {
                                oldDeltaE = (eCurr - eMax) / 2.;
                                eCurr = (eCurr + eMax) / 2.;
                            }
                        }
                    } else { // compute direction to go
                        double deltaE;
                        // Newton step of at least resol / 2, so that every iteration moves.
                        if (Math.abs(f / df) > profile.resol / 2.) {
                            deltaE = f / df;
                        } else if (f > 0.) {
                            deltaE = profile.resol / 2.;
                        } else {
                            deltaE = -profile.resol / 2.;
                        } // compute next value
                        // From iteration 50 on, a Newton step that does not at least halve the
                        // previous one is replaced by bisection.
                        if (2 * j >= 100 && Math.abs(deltaE) > Math.abs(oldDeltaE) / 2.0) {
                            // something fishy, switch to bissection method
                            if (f > 0.) {
                                if (eMin == 0.) {
                                    oldDeltaE = eCurr - 1. - 1.e-10;
                                    eCurr = 1.0000000001;
                                } else {
                                    oldDeltaE = (eCurr - eMin) / 2.;
                                    eCurr = (eCurr + eMin) / 2.;
                                }
                            } else {
                                if (eMax == 0.) {
                                    oldDeltaE = eCurr - profile.emax;
                                    eCurr = profile.emax;
                                } else {
                                    oldDeltaE = (eCurr - eMax) / 2.;
                                    eCurr = (eCurr + eMax) / 2.;
                                }
                            }
                        } else { // run with the new guess
                            eCurr = eCurr - deltaE;
                            oldDeltaE = deltaE;
                        }
                    }
                }
            }
        } // failed, therefore readjust more easily the ej or dmj
        if (failed) { // determine which dmj may be adjusted
            // Decides which boundary sizes may change. A side with a positive dmjInput stays fixed
            // while the other is adjusted; in every other case both are adjusted.
            if (dmjInput == null) { // all interfaces are not provided
                adjLeft = adjRight = true;
                if (dmj[2 * i] == 0. || dmj[2 * i + 1] == 0.) {
                    throw new IllegalStateException(Translator
                        .translate("LAYER_D_MAY_NOT_HAVE_BOTH_INTERFACES_ADIABATIC", new Object[]{i, "dmj[..]"}));
                }
            } else if (dmjInput[2 * i] > 0. && dmjInput[2 * i + 1] == 0.) {
                adjRight = true;
                adjLeft = false;
                if (dmj[2 * i] == 0.) {
                    throw new IllegalStateException(
                        Translator.translate("LAYER_D_WHEN_S_IS_TO_BE_ADJUSTED_S_MUST_BE_NON_NULL",
                            new Object[]{i, "dmj[2*i+1]", "dmj[2*i]"}));
                }
            } else if (dmjInput[2 * i] == 0. && dmjInput[2 * i + 1] > 0.) {
                adjLeft = true;
                adjRight = false;
                if (dmj[2 * i + 1] == 0.) {
                    throw new IllegalStateException(
                        Translator.translate("LAYER_D_WHEN_S_IS_TO_BE_ADJUSTED_S_MUST_BE_NON_NULL",
                            new Object[]{i, "dmj[2*i]", "dmj[2*i+1]"}));
                }
            } else {
                adjLeft = adjRight = true;
                if (dmj[2 * i] == 0. || dmj[2 * i + 1] == 0.) {
                    throw new IllegalStateException(
                        Translator.translate("LAYER_D_WHEN_BOTH_S_ARE_TO_BE_ADJUSTED_BOTH_MUST_BE_NON_NULL",
                            new Object[]{i, "dmj[..]"}));
                }
            }
            // one side locked: two cases - master dmj is on the left or on the right
            if (!adjLeft) { // the left dmj is fixed
                // Left size fixed. Start with all elements shrinking from dmj[2*i] towards the
                // right wall. This is what kj = -nj gives once dmj[2*i+1] equals dmj[2*i] / ej^(nj
                // - 1). Example of wRight: dmj=1, right factor 2, nj=3 give 1 + 0.5 + 0.25 = 1.75.
                kj[i] = -nj[i];
                double wRight;
                double wLeft = 0.;
                if (ej[2 * i + 1] < 1.0000000001) {
                    wRight = nj[i] * dmj[2 * i];
                } else {
                    wRight = dmj[2 * i] * (Math.pow((1. / ej[2 * i + 1]), nj[i]) - 1.)
                        / ((1. / ej[2 * i + 1]) - 1.);
                }
                // Even this layout is wider than wj, so the whole layer is scaled down, including
                // dmj[2*i].
                if (wj[i] < wRight) {
                    // just adjust the dmj's
                    dmj[2 * i] *= wj[i] / wRight;
                    dmj[2 * i + 1] = dmj[2 * i] / Math.pow(ej[2 * i + 1], (nj[i] - 1));
                } else {
                    // cycle on all possible values of the kj's to find an intersecting solution
                    kj[i] = kj[i] + 2;
                    do {
                        wLeft += dmj[2 * i] * Math.pow(ej[2 * i], ((nj[i] + kj[i]) / 2 - 1));
                        wRight -= dmj[2 * i] * Math.pow(ej[2 * i], ((nj[i] + kj[i]) / 2 - 1));
                        wRight *= ej[2 * i + 1];
                        if (wj[i] - wLeft < wRight * ej[2 * i]) {
                            break;
                        }
                        kj[i] = kj[i] + 2;
                        wRight *= ej[2 * i];
                    } while (kj[i] != nj[i]);
                    // No split fitted, so the layer grows from the left only and dmj[2*i] is
                    // rescaled to make the total exactly wj.
                    if (kj[i] == nj[i]) { // just magnify the dmj so that the neighboring layers has the same dmj
                        wLeft += dmj[2 * i] * Math.pow(ej[2 * i], (nj[i] - 1));
                        dmj[2 * i] *= wj[i] / wLeft;
                        dmj[2 * i + 1] = dmj[2 * i] * Math.pow(ej[2 * i], (nj[i] - 1));
                    } else { // we found a wCalculated=wj[i] somewhere, adjust 2*i+1
                        dmj[2 * i + 1] = dmj[2 * i] * Math.pow(ej[2 * i], ((nj[i] + kj[i]) / 2 - 1))
                            * (wj[i] - wLeft) / wRight / Math.pow(ej[2 * i + 1], ((nj[i] - kj[i]) / 2 - 1));
                    }
                }
            } else if (!adjRight) { // the right dmj is fixed
                // Mirror of the case above, with the right size fixed and kj moving down by 2 from
                // nj.
                kj[i] = nj[i];
                double wLeft;
                double wRight = 0.;
                if (ej[2 * i] < 1.0000000001) {
                    wLeft = nj[i] * dmj[2 * i + 1];
                } else {
                    wLeft = dmj[2 * i + 1] * (Math.pow((1. / ej[2 * i]), nj[i]) - 1.)
                        / ((1. / ej[2 * i]) - 1.);
                }
                if (wj[i] <= wLeft) {
                    // just adjust the dmj's
                    dmj[2 * i + 1] *= wj[i] / wLeft;
                    dmj[2 * i] = dmj[2 * i + 1] / Math.pow(ej[2 * i], (nj[i] - 1));
                } else {
                    // cycle on all possible values of the kj's to find an intersecting solution
                    kj[i] = kj[i] - 2;
                    do {
                        wRight += dmj[2 * i + 1] * Math.pow(ej[2 * i + 1], ((nj[i] - kj[i]) / 2 - 1));
                        wLeft -= dmj[2 * i + 1] * Math.pow(ej[2 * i + 1], ((nj[i] - kj[i]) / 2 - 1));
                        wLeft *= ej[2 * i];
                        if (wj[i] - wRight <= wLeft * ej[2 * i + 1]) {
                            break;
                        }
                        kj[i] = kj[i] - 2;
                        wLeft *= ej[2 * i + 1];
                    } while (kj[i] != -nj[i]);
                    if (kj[i] == -nj[i]) { // just adjust the dmj
                        wRight += dmj[2 * i + 1] * Math.pow(ej[2 * i + 1], (nj[i] - 1));
                        dmj[2 * i + 1] *= wj[i] / wRight;
                        dmj[2 * i] = dmj[2 * i + 1] * Math.pow(ej[2 * i + 1], (nj[i] - 1));
                    } else { // we found a wCalculated=wj[i] somewhere, adjust 2*i
                        dmj[2 * i] = dmj[2 * i + 1] * Math.pow(ej[2 * i + 1], ((nj[i] - kj[i]) / 2 - 1))
                            * (wj[i] - wRight) / wLeft / Math.pow(ej[2 * i], ((nj[i] + kj[i]) / 2 - 1));
                    }
                }
            } else { // both dmj are adjusted, the ej are kept
                // Both factors are kept. kj is chosen as in optimizeGlobalEjDmj, then the dmj are
                // scaled by wj / wCarac so the layer width comes out exact.
                if (ej[2 * i] < 1.0000000001 && ej[2 * i + 1] < 1.0000000001) { // both ej are 1
                    kj[i] = nj[i];
                } else if (dmj[2 * i + 1] < 0.) {
                    kj[i] = nj[i];
                } else if (dmj[2 * i] < 0.) {
                    kj[i] = -nj[i];
                } else {
                    // adjust so that dmj[2*i;2*i+1] are the same level
                    double kTmp = (Math.log(dmj[2 * i + 1]) + ((nj[i] - 1) / 2.) * Math.log(ej[2 * i + 1])
                        - Math.log(dmj[2 * i]) - ((nj[i] - 1) / 2.0) * Math.log(ej[2 * i]))
                        / (Math.log(ej[2 * i]) / 2.0 + Math.log(ej[2 * i + 1]) / 2.0);
                    if (kTmp > nj[i]) {
                        kj[i] = nj[i];
                    } else if (kTmp < -nj[i]) {
                        kj[i] = -nj[i];
                    } else {
                        // make sure we keep the same parity
                        kTmp += nj[i] % 2;
                        kTmp /= 2.0;
                        kj[i] = 2 * (int) Math.round(kTmp) - (nj[i] % 2);
                    }
                } // ok, compute the characteristic width with this value
                double wCarac;
                if (kj[i] >= nj[i]) {
                    if (ej[2 * i] < 1.0000000001) {
                        wCarac = nj[i] * dmj[2 * i];
                        dmj[2 * i] *= wj[i] / wCarac;
                        dmj[2 * i + 1] = dmj[2 * i];
                    } else {
                        wCarac = dmj[2 * i] * (Math.pow(ej[2 * i], nj[i]) - 1.) / (ej[2 * i] - 1.);
                        dmj[2 * i] *= wj[i] / wCarac;
                        dmj[2 * i + 1] = dmj[2 * i] * Math.pow(ej[2 * i], (nj[i] - 1));
                    }
                } else if (kj[i] <= -nj[i]) {
                    if (ej[2 * i + 1] < 1.0000000001) {
                        wCarac = nj[i] * dmj[2 * i + 1];
                        dmj[2 * i + 1] *= wj[i] / wCarac;
                        dmj[2 * i] = dmj[2 * i + 1];
                    } else {
                        wCarac = dmj[2 * i + 1] * (Math.pow(ej[2 * i + 1], nj[i]) - 1.) / (ej[2 * i + 1] - 1.);
                        dmj[2 * i + 1] *= wj[i] / wCarac;
                        dmj[2 * i] = dmj[2 * i + 1] * Math.pow(ej[2 * i + 1], (nj[i] - 1));
                    }
                } else {
                    // -nj < kj < nj, symmetrical one way or the other
                    if (ej[2 * i] < 1.0000000001) {
                        wCarac = ((nj[i] + kj[i]) / 2) * dmj[2 * i];
                    } else {
                        wCarac = dmj[2 * i] * (Math.pow(ej[2 * i], (nj[i] + kj[i]) / 2) - 1.) / (ej[2 * i] - 1.);
                    }
                    if (ej[2 * i + 1] < 1.0000000001) {
                        wCarac += ((nj[i] - kj[i]) / 2) * dmj[2 * i + 1];
                    } else {
                        wCarac += dmj[2 * i + 1]
                            * (Math.pow(ej[2 * i + 1], (nj[i] - kj[i]) / 2) - 1.)
                            / (ej[2 * i + 1] - 1.);
                    }
                    // ok, adjust the two dmj at the same time
                    dmj[2 * i] *= wj[i] / wCarac;
                    // Scaling both by the same ratio keeps their proportion and the chosen kj.
                    dmj[2 * i + 1] *= wj[i] / wCarac;
                }
            }
        }
    }

    /**
     * Computes both dmj for given ej and kj. The largest left and right elements are set to D = wj
     * / wCarac, where wCarac sums the element sizes relative to D, and each dmj is the smallest
     * element of its side. Example: wj=6, nj=4, kj=0 and both ej=2 give wCarac = 1.5 + 1.5 = 3 and
     * D = 2, so both dmj = 1, i.e. 1, 2, 2, 1.
     */
    private void adjustDmjFixedKjForLayer(int i) {
        // direct adjustment of the dmj; theres no guarantee that
        // the generated dmj will not be very skewed at the end.
        double wCarac;
        if (ej[2 * i] < 1.0000000001) {
            wCarac = ((nj[i] + kj[i]) / 2);
        } else {
            wCarac = (Math.pow((1. / ej[2 * i]), (nj[i] + kj[i]) / 2) - 1.) / ((1. / ej[2 * i]) - 1.);
        }
        if (ej[2 * i + 1] < 1.0000000001) {
            wCarac += ((nj[i] - kj[i]) / 2);
        } else {
            wCarac += (Math.pow((1. / ej[2 * i + 1]), (nj[i] - kj[i]) / 2) - 1.)
                / ((1. / ej[2 * i + 1]) - 1.);
        }
        // With kj at -nj the left part holds no element, so dmj[2*i] is set to D itself.
        if (kj[i] < -nj[i] + 2) {
            dmj[2 * i] = wj[i] / wCarac;
        } else {
            dmj[2 * i] = wj[i] / wCarac / Math.pow(ej[2 * i], ((nj[i] + kj[i]) / 2 - 1));
        }
        // With kj at nj the right part holds no element, so dmj[2*i+1] is set to D itself.
        if (kj[i] > nj[i] - 2) {
            dmj[2 * i + 1] = wj[i] / wCarac;
        } else {
            dmj[2 * i + 1] = wj[i] / wCarac / Math.pow(ej[2 * i + 1], ((nj[i] - kj[i]) / 2 - 1));
        }
    }
}
