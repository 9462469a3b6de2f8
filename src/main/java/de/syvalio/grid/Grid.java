package de.syvalio.grid;

import org.jetbrains.annotations.Nullable;

/**
 * The main grid class which provides the entry points for the grid generation.
 */
public final class Grid {

    private Grid() {
    }

    /**
     * this function returns the detailed error message for the given error code from a call of one of the grid
     * functions. The message is removed once it has been returned.
     *
     * @param errorCode the ID of the generated error.
     * @return a detailed error message.
     */
    public static @Nullable String getErrorMessage(int errorCode) {
        // Removal means each message can be fetched only once; an unknown or already fetched code
        // yields null.
        return GridInt.ERROR_MESSAGES.remove(errorCode);
    }

    /**
     * Generates the grid for a device structure.
     *
     * @param n     number of layers.
     * @param wj    array containing the thickness of the layers (in cm), from buried layer, going up.
     * @param n0    number of distances between the grid lines to output.
     * @param hc    Hot carrier case, selects the default grid profile.
     * @param dmj   precalculated array containing valued for the doping (in #/cm**3), from buried layer, going up. This
     *              is an output argument and it can be used as the input argument.
     * @param nj    array containing the grid lines associated to each layer, from the buried layer, going up. This is an
     *              output argument and it can be used as the input argument.
     * @param ej    array containing the collocation points, from the buried layer, going up. This is an output argument
     *              and it can be used as the input argument.
     * @param kj    array which associates the values of dmj, like this dmj[kj[i]] indicates the corresponding value
     *              of dmj for the collocation point ej[i].
     * @param dx    array of distances between the grid lines (um).
     * @return if successful, zero is returned, otherwise non-zero number is returned which identifies the happened
     * error. This ID can be used to obtain the error message by using the function {@link #getErrorMessage(int)}.
     */
    @SuppressWarnings("unused")
    public static int generate(int n, double[] wj, int n0, int hc, double[] dmj, int[] nj, double[] ej,
                               int[] kj, double[] dx) {
        // Only hc == 1 changes the profile; every other value gets the defaults.
        GridProfile profile = GridProfile.getProfile(hc);
        return generate(n, wj, n0, profile, dmj, nj, ej, kj, dx);
    }

    /**
     * Generates the grid for a device structure.
     *
     * @param n       number of layers.
     * @param wj      array containing the thickness of the layers (in cm), from buried layer, going up.
     * @param n0      number of distances between the grid lines to output.
     * @param profile Grid profile parameters for the grid generation.
     * @param dmj     precalculated array containing valued for the doping (in #/cm**3), from buried layer, going up.
     *                This is an output argument and it can be used as the input argument.
     * @param nj      array containing the grid lines associated to each layer, from the buried layer, going up. This is
     *                an output argument and it can be used as the input argument.
     * @param ej      array containing the collocation points, from the buried layer, going up. This is an output
     *                argument and it can be used as the input argument.
     * @param kj      array which associates the values of dmj, like this dmj[kj[i]] indicates the corresponding value
     *                of dmj for the collocation point ej[i].
     * @param dx      array of distances between the grid lines (um).
     * @return if successful, zero is returned, otherwise non-zero number is returned which identifies the happened
     * error. This ID can be used to obtain the error message by using the function {@link #getErrorMessage(int)}.
     */
    public static int generate(int n, double[] wj, int n0, GridProfile profile, double[] dmj, int[] nj, double[] ej,
                               int[] kj, double[] dx) {
        try {
            // Runs before any computation; whatever it throws is returned as an error code like
            // any other failure.
            GridInt.checkOutputLength(n, kj, n0, dx);
            GridInt g = new GridInt(n, wj, n0, profile);
            // Caller arrays are handed over before the computation steps, so those steps see the
            // values passed in.
            g.setDmjInput(dmj);
            g.setNjInput(nj);
            g.setEjInput(ej);

            g.computeLayerParams();
            g.computeVolumes();

            // Results are copied back only after both steps have finished, so a failure there
            // leaves the caller's arrays unwritten by these lines. dmj and ej hold two values per
            // layer (2 * n), nj and kj one per layer (n), and dx holds n0 entries. An exception
            // during the copies is also caught, but copies already made stay in place.
            System.arraycopy(g.getDmj(), 0, dmj, 0, 2 * n);
            System.arraycopy(g.getNj(), 0, nj, 0, n);
            System.arraycopy(g.getEj(), 0, ej, 0, 2 * n);
            System.arraycopy(g.getKj(), 0, kj, 0, n);
            System.arraycopy(g.getDx(), 0, dx, 0, n0);
            return 0;

        } catch (Exception exception) {
            // Each failure draws a fresh ID from the shared counter, so messages from separate
            // calls stay apart until they are fetched.
            int newId = GridInt.ERROR_ID.getAndIncrement();
            // The localized message may be null; toString still supplies at least the exception
            // class name, so the stored text is never null.
            @Nullable String msg = exception.getLocalizedMessage();
            GridInt.ERROR_MESSAGES.put(newId, msg != null ? msg : exception.toString());
            return newId;
        }
    }

    /**
     * Regenerates the grid for a device structure after the grid has been generated and device structure has been
     * changed.
     *
     * @param n     number of layers.
     * @param wj    array containing the thickness of the layers (in cm), from buried layer, going up.
     * @param n0    number of distances between the grid lines to output.
     * @param hc    Hot carrier case, selects the default grid profile.
     * @param dmj   precalculated array containing valued for the doping (in #/cm**3), from buried layer, going up. This
     *              is an output argument and it can be used as the input argument.
     * @param nj    array containing the grid lines associated to each layer, from the buried layer, going up. This is
     *              used as the input argument.
     * @param ej    array containing the collocation points, from the buried layer, going up. This is an output argument
     *              and it can be used as the input argument.
     * @param kj    array which associates the values of dmj, like this dmj[kj[i]] indicates the corresponding value
     *              of dmj for the collocation point ej[i].
     * @param dx    array of distances between the grid lines (um).
     * @return if successful, zero is returned, otherwise non-zero number is returned which identifies the happened
     * error. This ID can be used to obtain the error message by using the function {@link #getErrorMessage(int)}.
     */
    public static int regenerate(int n, double[] wj, int n0, int hc, double[] dmj, int[] nj, double[] ej,
                                 int[] kj, double[] dx) {
        // Same profile selection as in generate.
        GridProfile profile = GridProfile.getProfile(hc);
        return regenerate(n, wj, n0, profile, dmj, nj, ej, kj, dx);
    }

    /**
     * Regenerates the grid for a device structure after the grid has been generated and device structure has been
     * changed.
     *
     * @param n       number of layers.
     * @param wj      array containing the thickness of the layers (in cm), from buried layer, going up.
     * @param n0      number of distances between the grid lines to output.
     * @param profile Grid profile parameters for the grid generation.
     * @param dmj     precalculated array containing valued for the doping (in #/cm**3), from buried layer, going up.
     *                This is an output argument and it can be used as the input argument.
     * @param nj      array containing the grid lines associated to each layer, from the buried layer, going up. This is
     *                used as the input argument.
     * @param ej      array containing the collocation points, from the buried layer, going up. This is an output
     *                argument and it can be used as the input argument.
     * @param kj      array which associates the values of dmj, like this dmj[kj[i]] indicates the corresponding value
     *                of dmj for the collocation point ej[i].
     * @param dx      array of distances between the grid lines (um).
     * @return if successful, zero is returned, otherwise non-zero number is returned which identifies the happened
     * error. This ID can be used to obtain the error message by using the function {@link #getErrorMessage(int)}.
     */
    public static int regenerate(int n, double[] wj, int n0, GridProfile profile, double[] dmj, int[] nj,
                                 double[] ej, int[] kj, double[] dx) {
        try {
            GridInt.checkOutputLength(n, kj, n0, dx);
            GridInt g = new GridInt(n, wj, n0, profile);
            // Unlike generate, kj is also an input here, and adjustParamsLocal takes the place of
            // computeLayerParams.
            g.setDmjInput(dmj);
            g.setEjInput(ej);
            g.setNjInput(nj);
            g.setKj(kj);

            g.adjustParamsLocal();
            g.computeVolumes();

            // nj is not copied back, so the caller's grid line counts stay as passed in.
            System.arraycopy(g.getDmj(), 0, dmj, 0, 2 * n);
            System.arraycopy(g.getEj(), 0, ej, 0, 2 * n);
            System.arraycopy(g.getKj(), 0, kj, 0, n);
            System.arraycopy(g.getDx(), 0, dx, 0, n0);
            return 0;

        } catch (Exception exception) {
            // Same error handling as generate: a fresh ID, and toString when there is no message.
            int newId = GridInt.ERROR_ID.getAndIncrement();
            @Nullable String msg = exception.getLocalizedMessage();
            GridInt.ERROR_MESSAGES.put(newId, msg != null ? msg : exception.toString());
            return newId;
        }
    }
}
