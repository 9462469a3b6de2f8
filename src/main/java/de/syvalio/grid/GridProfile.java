package de.syvalio.grid;

/**
 * A class to store parameters for the profile of the grid.
 */
public class GridProfile {

    /**
     * Package-private, so code in this package can read and change these without the setters.
     */
    int nmin;
    double flat;
    double linear;
    double dendfact;

    double q0;
    double q0fixed;
    double qfact;
    double e0;
    double efact;
    double emax;
    double resol;

    public void setNmin(int nmin) {
        this.nmin = nmin;
    }

    public void setFlat(double flat) {
        this.flat = flat;
    }

    public void setLinear(double linear) {
        this.linear = linear;
    }

    public void setDendfact(double dendfact) {
        this.dendfact = dendfact;
    }

    public void setQ0(double q0) {
        this.q0 = q0;
    }

    public void setQ0fixed(double q0fixed) {
        this.q0fixed = q0fixed;
    }

    public void setQfact(double qfact) {
        this.qfact = qfact;
    }

    public void setE0(double e0) {
        this.e0 = e0;
    }

    public void setEfact(double efact) {
        this.efact = efact;
    }

    public void setEmax(double emax) {
        this.emax = emax;
    }

    public void setResol(double resol) {
        this.resol = resol;
    }

    /**
     * Constructor with parameters.
     *
     * @param nmin     minimum number of grid lines per layer.
     * @param flat     coefficient for the Q-E function.
     * @param linear   coefficient for the Q-E function.
     * @param dendfact dented lay, ratio of grid line separation to layer thickness.
     * @param q0       parameter for the Q-E function.
     * @param q0fixed  parameter for the Q-E function.
     * @param qfact    parameter for the Q-E function.
     * @param e0       parameter for the Q-E function.
     * @param efact    parameter for the Q-E function.
     * @param emax     maximum value of the electrical field E for the calculation of n0 in a layer.
     * @param resol    calculation resolution.
     */
    public GridProfile(final int nmin, final double flat, final double linear, final double dendfact, final double q0,
                       final double q0fixed, final double qfact, final double e0, final double efact,
                       final double emax, final double resol) {
        super();
        this.nmin = nmin;
        this.flat = flat;
        this.linear = linear;
        this.dendfact = dendfact;
        this.q0 = q0;
        this.q0fixed = q0fixed;
        this.qfact = qfact;
        this.e0 = e0;
        this.efact = efact;
        this.emax = emax;
        this.resol = resol;

    }
    /**
     * Constructor with default parameters.
     */
    public GridProfile() {
        // Arguments follow the constructor's order: nmin 3, flat 0.35, linear 0.25, dendfact 0.7,
        // q0 0.25, q0fixed 0.25, qfact 1.2, e0 1.1, efact 1.05, emax 2.1, resol 3e-12.
        this(3,0.35,0.25,0.7,0.25,0.25,1.2,1.1,1.05,2.1,3.E-12);
    }

    /**
     * Get default profile (depends on Hot Carrier case).
     *
     * @param hc Hot Carrier case; case 1 uses a modified e0 and emax, any other value the defaults.
     * @return Default profile.
     */
    public static GridProfile getProfile(final int hc) {
        // A new instance on every call, so one caller's setter changes never reach another
        // caller's profile.
        GridProfile profile = new GridProfile();
        switch (hc) {
            case 1:
                // Hot carrier case: e0 drops from 1.1 to 1.05 and emax from 2.1 to 1.7; all other
                // values keep their defaults.
                profile.e0 = 1.05;
                profile.emax = 1.7;
                break;
            default:
                // Default
                break;
        }
        return profile;
    }
}
