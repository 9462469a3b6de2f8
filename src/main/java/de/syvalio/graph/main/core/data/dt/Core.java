/*
 * Wraps one native calculation context from Core1d for a single material and converts between
 * relative humidity and water content through it. The context id is created when the object is
 * built. A fixed grid and then the material with its sorption table are loaded. Each native call's
 * return code goes through check, which closes the context on failure. close deletes the context
 * at most once and removes the shutdown hook, so the context is released on explicit close, on
 * error or at JVM exit.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.graph.main.core.data.ICore;
import de.syvalio.graph.main.core.data.et.IMaterial;

import ext.Core1d;

import java.nio.DoubleBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Core implements ICore, AutoCloseable {
    private static final Logger logger = LoggerFactory.getLogger(Core.class);
    private static final int MATERIAL_INDEX = 1;

    /**
     * Holds the native context id, set to -1 once closed; the calculation methods and close treat
     * an id of zero or below as closed.
     */
    private final AtomicInteger id = new AtomicInteger(Core1d.wufiCreateContext());
    private final Thread shutdownHook = new Thread(this::close);

    public Core(final IMaterial material) throws CoreException {
        int id = this.id.get(); //this.id can be changed from background thread -> operate on copy

        // Each instance registers its own hook, which holds this object until close or JVM exit.
        // close tolerates being called again.
        Runtime.getRuntime().addShutdownHook(shutdownHook);
        logger.info("created core with id {}",id);

        {
            final double[] xGrid = new double[]{0, 0.5, 1};
            final int[] ksGrid = new int[]{1, 1, 1};
            check(Core1d.wufiSetGrid(id, 2, xGrid, 0, 0.0, ksGrid, 0));
        }
        {
            float[][] sortab = material.getSortab();
            double[] sorX = convert(sortab, 0);
            double[] sorY = convert(sortab, 1);

            // A sorption table with exactly one row selects the internal variant: the material is
            // flagged with -1 and its function gets empty parameter buffers instead of the table
            // columns.
            final boolean isInternal = sorX.length == 1;

            check(Core1d.wufiSetMaterial(id, MATERIAL_INDEX, material.getRho(), material.getPor(), material.getCap(), isInternal ? -1 : 0));
            if (isInternal) {
                final DoubleBuffer approxParamX = DoubleBuffer.allocate(0);
                final DoubleBuffer approxParamY = DoubleBuffer.allocate(0);
                check(Core1d.wufiSetMaterialFunction(id, MATERIAL_INDEX, 1, 1, 0, approxParamX, approxParamY));
            } else {
                // The table's first column is passed as X values and the second as Y values, with
                // the row count as their length.
                check(Core1d.wufiSetMaterialFunction(id, MATERIAL_INDEX, 1, material.getMode().id(), sorX.length, sorX, 0, sorY, 0));
            }
        }
    }

    @Override
    public void close() {
        // getAndSet lets only one caller see the live id, so the context is deleted once even if
        // the hook and another thread close at the same time.
        final int id = this.id.getAndSet(-1);
        if (id > 0) {
            Core1d.wufiDeleteContext(id);
            logger.info("deleted core with id {}", id);
        }
        try {
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        } catch (IllegalStateException e) {
            // shutdown already in progress
        }
    }

    @Override
    public double calculateWaterContent(final double relativeHumidity) throws CoreException {
        final int id = this.id.get(); //this.id can be changed from background thread -> operate on copy

        // The one-element arrays are output slots filled by the native call; if the core is closed
        // they keep their default 0.
        double[] w = new double[1];

        if (id > 0) {
            double [] dwdphi = new double[1];
            check(Core1d.wufiSoriso(id, MATERIAL_INDEX, relativeHumidity, w, 0, dwdphi, 0));
        } else {
            logger.error("core with id {} already closed", id);
        }

        return w[0];
    }

    @Override
    public double calculateRelativeHumidity(final double waterContent) throws CoreException {
        final int id = this.id.get(); //this.id can be changed from background thread -> operate on copy

        double [] rh = new double[1];

        if (id > 0) {
            check(Core1d.wufiSorinv(id, MATERIAL_INDEX, waterContent, rh, 0));
        } else {
            logger.error("core with id {} already closed", id);
        }

        return rh[0];
    }

    /**
     * Takes column index from every row: rows {0,1},{2,3} give {0,2} for index 0, and a row with
     * no entry at index throws ArrayIndexOutOfBoundsException.
     */
    private double[] convert(final float[][] input, final int index) {
        final int length = input.length;
        final double[] res = new double[length];
        for (int i = 0; i < length; i++) {
            res[i] = input[i][index];
        }
        return res;
    }

    private void check(final int ec) throws CoreException {
        if (ec != 0) {
            // Any nonzero code marks the core not operational and deletes its context. Later
            // calculations return 0.
            close(); //not operational
            String message;
            switch (ec) {
                case -13 -> message = "ALREADY_DEFINED";
                case -20 -> message = "DIVERGED";
                case -31 -> message = "FUNCTION_NOT_FOUND";
                case -7 -> message = "INCOMPLETE";
                case -6 -> message = "INDEX_ERROR";
                case -10 -> message = "INVALID_INTERPOLATION";
                case -4 -> message = "NO_MAT_CB";
                case -5 -> message = "NO_MAT_FUN_CB";
                case -3 -> message = "NO_SUCH_FUNCTION";
                case -1 -> message = "NO_SUCH_INSTANCE";
                case -2 -> message = "NO_SUCH_MATERIAL";
                case -9 -> message = "NO_SUCH_SOURCE";
                case -8 -> message = "NO_SUCH_TYPE";
                case -11 -> message = "OUT_OF_MEMORY";
                case -12 -> message = "TOO_LITTLE_ENTRIES";
                default -> {
                    logger.warn("unknown error code {}",ec);
                    message = "";
                }
            }
            throw new CoreException("Core error: " + ec + " " + message);
        }
    }
}
