/*
 * Stand-in for ext.Core1d, the native 1D calculation core (a JNI library that cannot be had here):
 * plain Java with only the calls de.syvalio.graph.main.core.data.dt.Core makes: contexts, one
 * material per index, and its moisture storage function (sorption curve) w(phi) with its inverse.
 * It computes from the material data it is given:
 *  - mode 1 (function) with two points (phi1, w1), (phi2, w2), e.g. the generated points
 *    (0.8, w80) and (1.0, wf): w(phi) = a * phi / (b - phi), a and b chosen so the curve passes
 *    through both points; where that has no solution with b above the highest phi, it is
 *    interpolated linearly as in mode 2;
 *  - mode 2 (tabulated), and mode 1 with one or more than two points: piecewise linear through
 *    (0, 0) and the points sorted by phi, constant beyond the last point;
 *  - "internal" (no points given, the core's own curve): no data, so w = 0 everywhere.
 * phi is a fraction (0..1), w in kg/m3. The inverse phi(w) is found by bisection on [0, 1]; it is
 * 1 for w >= w(1) and 0 for w <= w(0). Return codes as dt/Core.check names them: 0 ok, -1 no such
 * instance, -2 no such material, -3 no such function, -10 invalid interpolation, -12 too little
 * entries.
 */
package ext;

import java.nio.DoubleBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Core1d {

    private static final int OK = 0;
    private static final int NO_SUCH_INSTANCE = -1;
    private static final int NO_SUCH_MATERIAL = -2;
    private static final int NO_SUCH_FUNCTION = -3;
    private static final int INVALID_INTERPOLATION = -10;
    private static final int TOO_LITTLE_ENTRIES = -12;

    private static final int SORPTION = 1;
    private static final int MODE_FUNCTION = 1;
    private static final int MODE_TABULATED = 2;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, Map<Integer, Sorption>> CONTEXTS = new ConcurrentHashMap<>();

    private Core1d() {
    }

    /** Sorption curve of one material: sorted points, and the function parameters if used. */
    private static final class Sorption {
        private double[][] points = new double[0][];
        private boolean function;
        private double a;
        private double b;

        double w(final double phi) {
            if (function) {
                return a * phi / (b - phi);
            }
            double phi0 = 0;
            double w0 = 0;
            for (final double[] p : points) {
                if (phi <= p[0]) {
                    return p[0] == phi0 ? p[1] : w0 + (p[1] - w0) * (phi - phi0) / (p[0] - phi0);
                }
                phi0 = p[0];
                w0 = p[1];
            }
            return w0;
        }

        double dwdphi(final double phi) {
            if (function) {
                return a * b / ((b - phi) * (b - phi));
            }
            double phi0 = 0;
            double w0 = 0;
            for (final double[] p : points) {
                if (phi <= p[0]) {
                    return p[0] == phi0 ? 0 : (p[1] - w0) / (p[0] - phi0);
                }
                phi0 = p[0];
                w0 = p[1];
            }
            return 0;
        }

        double phi(final double w) {
            if (w >= w(1.0)) {
                return 1.0;
            }
            if (w <= w(0.0)) {
                return 0.0;
            }
            double low = 0.0;
            double high = 1.0;
            for (int i = 0; i < 60; i++) {
                final double mid = 0.5 * (low + high);
                if (w(mid) < w) {
                    low = mid;
                } else {
                    high = mid;
                }
            }
            return 0.5 * (low + high);
        }
    }

    public static int wufiCreateContext() {
        final int id = NEXT_ID.getAndIncrement();
        CONTEXTS.put(id, new ConcurrentHashMap<>());
        return id;
    }

    public static int wufiDeleteContext(final int id) {
        return CONTEXTS.remove(id) == null ? NO_SUCH_INSTANCE : OK;
    }

    public static int wufiSetGrid(final int id, final int elements, final double[] x, final int xOffset,
                                  final double unused, final int[] materials, final int materialsOffset) {
        return CONTEXTS.containsKey(id) ? OK : NO_SUCH_INSTANCE;
    }

    public static int wufiSetMaterial(final int id, final int material, final double rho, final double por,
                                      final double cap, final int flag) {
        final Map<Integer, Sorption> context = CONTEXTS.get(id);
        if (context == null) {
            return NO_SUCH_INSTANCE;
        }
        if (material < 1) {
            return NO_SUCH_MATERIAL;
        }
        context.put(material, new Sorption());
        return OK;
    }

    /** The core's internal curve: no points are given. */
    public static int wufiSetMaterialFunction(final int id, final int material, final int function, final int mode,
                                              final int n, final DoubleBuffer x, final DoubleBuffer y) {
        final double[] xs = new double[Math.min(n, x.remaining())];
        final double[] ys = new double[Math.min(n, y.remaining())];
        x.duplicate().get(xs);
        y.duplicate().get(ys);
        return setFunction(id, material, function, mode, Math.min(xs.length, ys.length), xs, 0, ys, 0, true);
    }

    public static int wufiSetMaterialFunction(final int id, final int material, final int function, final int mode,
                                              final int n, final double[] x, final int xOffset,
                                              final double[] y, final int yOffset) {
        return setFunction(id, material, function, mode, n, x, xOffset, y, yOffset, false);
    }

    private static int setFunction(final int id, final int material, final int function, final int mode, final int n,
                                   final double[] x, final int xOffset, final double[] y, final int yOffset,
                                   final boolean internal) {
        final Map<Integer, Sorption> context = CONTEXTS.get(id);
        if (context == null) {
            return NO_SUCH_INSTANCE;
        }
        final Sorption sorption = context.get(material);
        if (sorption == null) {
            return NO_SUCH_MATERIAL;
        }
        if (function != SORPTION) {
            return NO_SUCH_FUNCTION;
        }
        if (mode != MODE_FUNCTION && mode != MODE_TABULATED) {
            return INVALID_INTERPOLATION;
        }
        if (n <= 0 && !internal) {
            return TOO_LITTLE_ENTRIES;
        }
        final double[][] points = new double[Math.max(n, 0)][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new double[]{x[xOffset + i], y[yOffset + i]};
        }
        Arrays.sort(points, Comparator.comparingDouble(p -> p[0]));
        sorption.points = points;
        sorption.function = false;
        if (mode == MODE_FUNCTION && points.length == 2) {
            final double phi1 = points[0][0];
            final double w1 = points[0][1];
            final double phi2 = points[1][0];
            final double w2 = points[1][1];
            // w = a phi / (b - phi) through both points
            final double b = (w1 - w2) / (w1 / phi1 - w2 / phi2);
            final double a = w2 * (b - phi2) / phi2;
            if (Double.isFinite(b) && Double.isFinite(a) && b > phi2 && a > 0) {
                sorption.function = true;
                sorption.a = a;
                sorption.b = b;
            }
        }
        return OK;
    }

    public static int wufiSoriso(final int id, final int material, final double phi, final double[] w, final int wOffset,
                                 final double[] dwdphi, final int dwdphiOffset) {
        final Sorption sorption = sorption(id, material);
        if (sorption == null) {
            return CONTEXTS.containsKey(id) ? NO_SUCH_MATERIAL : NO_SUCH_INSTANCE;
        }
        w[wOffset] = sorption.w(phi);
        dwdphi[dwdphiOffset] = sorption.dwdphi(phi);
        return OK;
    }

    public static int wufiSorinv(final int id, final int material, final double w, final double[] phi, final int phiOffset) {
        final Sorption sorption = sorption(id, material);
        if (sorption == null) {
            return CONTEXTS.containsKey(id) ? NO_SUCH_MATERIAL : NO_SUCH_INSTANCE;
        }
        phi[phiOffset] = sorption.phi(w);
        return OK;
    }

    private static Sorption sorption(final int id, final int material) {
        final Map<Integer, Sorption> context = CONTEXTS.get(id);
        return context == null ? null : context.get(material);
    }
}
