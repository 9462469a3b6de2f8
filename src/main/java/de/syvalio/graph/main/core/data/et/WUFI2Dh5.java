/*
 * Reads a 2D result from HDF5. The constructor first reads the grid and the materials, then the
 * time axis and the result datasets, and from these builds the options, the step count and the
 * calculation information. The datasets map is filled once while reading the calculation
 * information. After that, readResults uses it to fetch one time slab per step and cut out the
 * requested selection. Both readResults and getCalculationResults are synchronized because a
 * dataset's read position is kept inside the dataset and is shared by every result key that maps
 * to it.
 */
package de.syvalio.graph.main.core.data.et;

import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IOptions;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.CoreParameter;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayVektor;
import de.syvalio.graph.main.core.data.dt.CalculationInformation;
import de.syvalio.graph.main.core.data.dt.CalculationResult;
import de.syvalio.graph.main.core.data.dt.DataLocation;
import de.syvalio.graph.main.core.data.dt.Grid;
import de.syvalio.graph.main.core.data.dt.Material;
import de.syvalio.graph.main.core.data.dt.MinMaxInformation;
import de.syvalio.graph.main.core.data.dt.Options;
import de.syvalio.graph.main.core.data.dt.primitives.MinMax;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.dt.primitives.Utils;

import hdf.object.Dataset;
import hdf.object.Group;
import hdf.object.h5.H5File;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reader of a 2D result in HDF5 (.wfd.h5). Layout (all names fixed):
 * <ul>
 * <li>/grid: x f32[nx], y f32[ny] (cell upper boundaries), material i32[nx][ny] (1-based index
 * into the materials, 0 = empty)</li>
 * <li>/materials: name string[nm], color i32[nm][3], rho w95 cap dlamx dlamy zulmd por wf wmax
 * tetai rhi f32[nm]; group /materials/&lt;k&gt; (k = 1..nm) with the tables bltabx bltaby bmytabx
 * bmytaby fktabsx fktabsy fktabrx fktabry f32[n][2] and sortab f32[n][3] (a missing table is
 * empty)</li>
 * <li>/time f64[nt] seconds since the start, attribute start (date text)</li>
 * <li>/results: one dataset per stored result, named ksWC ksRH ksTeta ksPd (f32[nx][ny][nt]) and
 * kvFluK kvFluD kvFluT kvVXY (f32[nx][2ny][nt], each row the x components, then the y components),
 * each with the attributes min and max f32[1] and count i32[1] (steps written); the
 * {@link CoreParameter} flags as i32[1] attributes of the group (missing = off)</li>
 * </ul>
 * Fluxes are handed out as x component under the {@link TwoArrayResults} key and y component under
 * the {@link TwoArrayVektor} key.
 */
public class WUFI2Dh5 extends WufiData implements IWufiData {

    /**
     * The order matters: indices 0 to 3 and 4 to 7 go to the Material constructor with sortab
     * between them.
     */
    private static final String[] MATERIAL_TABLES = {"bltabx", "bltaby", "bmytabx", "bmytaby", "fktabsx", "fktabsy", "fktabrx", "fktabry"};

    private final H5File file;
    private final IDataLocation dataLocation;
    private final List<IMaterial> materials = new ArrayList<>();
    /**
     * Maps each result key to the dataset it is read from. Derived results and vector keys share
     * their source's dataset. Keys whose dataset is absent get no entry.
     */
    private final Map<IResults, Dataset> datasets = new HashMap<>(32);
    private IOptions options;
    private ICalculationInformation calcInfo;
    private IGrid grid;
    /**
     * Seconds since the start, one entry per stored step. Because getPositionForStep is the
     * identity, a step indexes this array directly.
     */
    private double[] times;

    /**
     * @param fileName   name of the data
     * @param resultFile the HDF5 file
     * @throws IOException   on io errors
     * @throws WufiException if the file does not hold a readable result
     */
    public WUFI2Dh5(final String fileName, final File resultFile) throws IOException, WufiException {
        super(resultFile);
        // is1D() is called during construction and returns false for this class.
        dataLocation = new DataLocation(resultFile, fileName, is1D(), true);
        try {
            file = new H5File(resultFile.getAbsolutePath());
        } catch (final RuntimeException e) {
            // An H5File that cannot be opened fails as a runtime exception; it is rethrown here as
            // a WufiException subtype.
            throw new Wufi2DException.HDF5IOException(e.getMessage(), e);
        }
        // A missing dataset, an unexpected data type or any other read error closes the file
        // before the exception is wrapped, so a failed constructor does not keep the file open.
        try {
            grid = readGridAndMaterials();
            calcInfo = readCalcInfo();
        } catch (final Exception e) {
            closeData();
            throw new Wufi2DException.HDF5IOException(e.getMessage(), e);
        }
    }

    private Dataset dataset(final String path) throws Exception {
        final Dataset ds = (Dataset) file.get(path);
        if (ds == null) {
            // file.get returns null for a path that does not exist. Throwing here makes a missing
            // mandatory dataset abort construction.
            throw new IOException("missing dataset " + path);
        }
        return ds;
    }

    private IGrid readGridAndMaterials() throws Exception {
        final List<Float> px = HDFUtil.getFloatList(dataset("/grid/x").getData());
        final List<Float> py = HDFUtil.getFloatList(dataset("/grid/y").getData());
        // This is a flat array read in x-major order: the cell (i, j) is at index i * ny + j.
        final int[] matToGrid = (int[]) dataset("/grid/material").getData();

        final Map<String, Dataset> values = HDFUtil.getMemberDatasets((Group) file.get("/materials"));
        final String[] names = (String[]) values.get("name").getData();
        final Color[] colors = HDFUtil.getColor(values.get("color"));
        for (int k = 0; k < names.length; k++) {
            final float[][][] tables = new float[MATERIAL_TABLES.length][][];
            // Groups are numbered from 1, so the 0-based material k reads group k+1. A missing
            // group gives empty tables for that material.
            final Group group = (Group) file.get("/materials/" + (k + 1));
            final Map<String, Dataset> tableSets = group == null ? Map.of() : HDFUtil.getMemberDatasets(group);
            for (int t = 0; t < MATERIAL_TABLES.length; t++) {
                tables[t] = readTable(tableSets.get(MATERIAL_TABLES[t]), 2);
            }
            final float[][] sortab = readTable(tableSets.get("sortab"), 3);
            materials.add(new Material(names[k], colors[k],
                    value(values, "rho", k), value(values, "w95", k), value(values, "cap", k),
                    value(values, "dlamx", k), value(values, "dlamy", k), value(values, "zulmd", k),
                    value(values, "por", k), value(values, "wf", k), value(values, "wmax", k),
                    value(values, "tetai", k), value(values, "rhi", k),
                    tables[0], tables[1], tables[2], tables[3], sortab, tables[4], tables[5], tables[6], tables[7]));
        }

        // the material index is stored x-major like the result grids
        final IMaterial[][] gridElements = new IMaterial[px.size()][py.size()];
        for (int i = 0; i < px.size(); i++) {
            for (int j = 0; j < py.size(); j++) {
                // For example, with ny = 3 the cell (2, 1) reads index 7.
                final int index = matToGrid[i * py.size() + j];
                // Valid indices run from 0 to the material count. For example, with 3 materials,
                // index 3 gives materials.get(2), index 0 gives an empty cell (null), and index 4
                // is rejected.
                if (index < 0 || index > materials.size()) {
                    throw new IOException("material index out of range: " + index);
                }
                gridElements[i][j] = index == 0 ? null : materials.get(index - 1);
            }
        }
        return new Grid(px, py, gridElements, materials);
    }

    private static float value(final Map<String, Dataset> values, final String name, final int index) throws Exception {
        // Each property dataset is a flat f32[nm] array, and k picks the value of material k.
        return ((float[]) values.get(name).getData())[index];
    }

    private static float[][] readTable(final Dataset dataset, final int columns) throws Exception {
        if (dataset == null) {
            // A missing table becomes an array with zero rows, so the material always receives a
            // non-null table.
            return new float[0][columns];
        }
        final float[] values = (float[]) dataset.getData();
        // The row count is the value count divided by the column count in integer division. For
        // example, 12 values in 3 columns give 4 rows.
        return HDFUtil.extractArrayRowsFirst(values, values.length / columns, columns);
    }

    private ICalculationInformation readCalcInfo() throws Exception {
        final Dataset time = dataset("/time");
        // The time axis is kept in a field because getDateForPosition later adds these offsets to
        // the start date.
        times = (double[]) time.getData();
        // The start date is the first string of the attribute "start". If the attribute is
        // missing, construction fails.
        final Date startDate = Utils.getDate(HDFUtil.findAttribute(time, "start", o -> ((String[]) o)[0])
                .orElseThrow(() -> new IOException("missing attribute start of /time")));

        final Group results = (Group) file.get("/results");
        // A result that was not written has no member here, so its variable stays null and it
        // counts as absent from then on.
        final Map<String, Dataset> members = HDFUtil.getMemberDatasets(results);
        final Dataset wc = members.get(OneArrayResults.ksWC.name());
        final Dataset rh = members.get(OneArrayResults.ksRH.name());
        final Dataset teta = members.get(OneArrayResults.ksTeta.name());
        final Dataset pd = members.get(OneArrayResults.ksPd.name());
        final Dataset fluK = members.get(TwoArrayResults.kvFluK.name());
        final Dataset fluD = members.get(TwoArrayResults.kvFluD.name());
        final Dataset fluT = members.get(TwoArrayResults.kvFluT.name());
        final Dataset vxy = members.get(TwoArrayResults.kvVXY.name());
        HDFUtil.initDatasets(wc, rh, teta, pd, fluK, fluD, fluT, vxy);

        // the derived results read the dataset they are computed from
        final Map<IResults, Boolean> resultOptions = new HashMap<>(16);
        putResult(resultOptions, wc, OneArrayResults.ksWC, OneArrayResults.ksWCMass, OneArrayResults.ksWCVol);
        putResult(resultOptions, rh, OneArrayResults.ksRH);
        putResult(resultOptions, teta, OneArrayResults.ksTeta, OneArrayResults.ksWCMassWTA);
        putResult(resultOptions, pd, OneArrayResults.ksPd);
        putResult(resultOptions, fluK, TwoArrayResults.kvFluK, TwoArrayVektor.kvFluK);
        putResult(resultOptions, fluD, TwoArrayResults.kvFluD, TwoArrayVektor.kvFluD);
        putResult(resultOptions, fluT, TwoArrayResults.kvFluT, TwoArrayVektor.kvFluT);
        putResult(resultOptions, vxy, TwoArrayResults.kvVXY, TwoArrayVektor.kvVXY);
        // the fluxes are stored as components, so the combination of old files is not needed
        resultOptions.put(TwoArrayResults.kvFluH, false);
        resultOptions.put(OneArrayResults.ksWCPerArea, false);

        final Map<CoreParameter, Boolean> parameter = new EnumMap<>(CoreParameter.class);
        for (final CoreParameter cp : CoreParameter.values()) {
            // A flag is true only if its attribute exists and is non-zero. A missing attribute
            // counts as off.
            parameter.put(cp, HDFUtil.findAttribute(results, cp.name(), o -> ((int[]) o)[0] != 0).orElse(false));
        }

        // the last step is the last one written to every result
        final List<MinMax> minMax = new ArrayList<>(8);
        // The step count starts at the length of the time axis and is lowered to the smallest
        // first getHeight value of any present dataset. For example, 100 times with heights 80 and
        // 90 give count 80 and stepCount 79.
        int count = times.length;
        for (final Dataset ds : new Dataset[]{wc, rh, teta, pd, fluK, fluD, fluT, vxy}) {
            // The list follows the fixed order wc, rh, teta, pd, fluK, fluD, fluT, vxy, which
            // Options and MinMaxInformation receive by position.
            minMax.add(HDFUtil.getMinMax(ds));
            if (ds != null) {
                count = Math.min(count, HDFUtil.getHeight(ds)[0]);
            }
        }
        options = new Options(minMax);
        // stepCount is the index of the last usable step. An empty time axis gives -1, the lookup
        // of times[-1] then throws, and the constructor reports this as an HDF5IOException.
        stepCount = count - 1;
        final Date endDate = new Date(startDate.getTime() + Utils.getDate(times[stepCount]));

        return new CalculationInformation(startDate, endDate, null, resultOptions, parameter,
                new MinMaxInformation(minMax.get(0), minMax.get(1), minMax.get(2), minMax.get(3),
                        minMax.get(4), minMax.get(5), minMax.get(6), minMax.get(7)));
    }

    /**
     * Every key except a vector key becomes an option that is true only if the dataset is present.
     * Every key, vector keys included, is entered in datasets only if the dataset is present.
     */
    private void putResult(final Map<IResults, Boolean> resultOptions, final Dataset dataset, final IResults... types) {
        for (final IResults type : types) {
            // the vector keys are read along with their flux and are no option of their own
            if (!(type instanceof TwoArrayVektor)) {
                resultOptions.put(type, dataset != null);
            }
            if (dataset != null) {
                datasets.put(type, dataset);
            }
        }
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public IOptions getOptions() {
        return options;
    }

    @Override
    public ICalculationInformation getCalcInfo() {
        return calcInfo;
    }

    @Override
    public List<IMaterial> getMaterials() {
        return materials;
    }

    @Override
    public synchronized ICalculationResult getCalculationResults(final IResults resultOption, final Set<Selection> positions,
                                                                 final Date startDate, final Date endDate) {
        final Date[] res1 = new Date[1];
        final Date[] res2 = new Date[1];
        // getStepForDate writes the date of the chosen step into the one-element array.
        // CalculationResult therefore receives the step dates rather than the requested ones.
        final int startStep = getStepForDate(startDate, res1);
        final int endStep = getStepForDate(endDate, res2);
        return new CalculationResult(this, resultOption, res1[0], res2[0], startStep, endStep, positions);
    }

    /**
     * Step 0 and stepCount return the stored start and end dates. Any other step is computed from
     * the time axis, and a step outside the axis returns null.
     */
    private Date getDateForStep(final int step) {
        if (step == 0) {
            return calcInfo.getStartDate();
        }
        if (step == stepCount) {
            return calcInfo.getEndDate();
        }
        try {
            return getDateForPosition(getPositionForStep(step));
        } catch (final IOException ignored) {
            return null;
        }
    }

    @Override
    protected long getPositionForStep(final long step) {
        // Each step is one time slab, so the position equals the step.
        return step;
    }

    @Override
    protected Date getDateForPosition(final long position) throws IOException {
        // The check is against the length of the time axis, not stepCount.
        if (position < 0 || position >= times.length) {
            throw new IOException("no step " + position);
        }
        // For example, a start date plus times[5] = 3600 seconds, converted by Utils.getDate,
        // gives the date of step 5.
        return new Date(calcInfo.getStartDate().getTime() + Utils.getDate(times[(int) position]));
    }

    /**
     * Reads the time slab of the step from the dataset of the result and cuts out the selection.
     */
    @Override
    protected synchronized float[][] readResults(final IResults resultType, final long pos, final Selection position) throws IOException {
        final Dataset dataset = datasets.get(resultType);
        final int xsize = grid.getSizeX();
        final int ysize = grid.getSizeY();
        final float[][] values;
        try {
            // The slab is moved only when the dataset's third start dimension is not already at
            // this step, so repeated reads of the same step reuse the current selection.
            if (dataset.getStartDims()[2] != pos) {
                HDFUtil.setStartDimDatasets((int) pos, dataset);
            }
            final float[] data = (float[]) dataset.getData();
            // A flux row holds 2*ny values: the x components first, then the y components. With ny
            // = 3 a row is x0 x1 x2 y0 y1 y2, so the flux key reads the first half and the vector
            // key reads the second half.
            if (resultType instanceof TwoArrayResults) {
                values = HDFUtil.extractXArray(data, xsize, 2 * ysize);
            } else if (resultType instanceof TwoArrayVektor) {
                values = HDFUtil.extractYArray(data, xsize, 2 * ysize);
            } else {
                values = HDFUtil.extractArrayRowsFirst(data, xsize, ysize);
            }
        } catch (final IOException e) {
            throw e;
        } catch (final Exception e) {
            throw new IOException(e.getMessage(), e);
        }

        // Row i of the result is values[xstart + i] from ystart up to ystart + yLength, exclusive.
        // For example, xstart 2, xLength 2, ystart 1, yLength 3 give rows 2 and 3, columns 1 to 3.
        final float[][] result = new float[position.getXLength()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = Arrays.copyOfRange(values[position.getXstart() + i], position.getYstart(),
                    position.getYstart() + position.getYLength());
        }
        return result;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(final String name) {
        throw new UnsupportedOperationException("only used by Wufi2DMovie");
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public Date getNextDate(final Date current) {
        final Date[] d = new Date[1];
        // The step holding the current date is looked up and advanced by one. Past the end of the
        // time axis the date lookup fails and null is returned.
        int step = getStepForDate(current, d);
        step++;
        return getDateForStep(step);
    }

    @Override
    protected void closeData() {
        // The datasets are cleared before the file is closed, and any close error is ignored. This
        // lets the constructor call closeData on its failure path.
        HDFUtil.clearDatasets(datasets.values().toArray(new Dataset[0]));
        try {
            file.close();
        } catch (final Exception ignored) {
            // ignore
        }
    }

    @Override
    public boolean is1D() {
        return false;
    }

    @Override
    public boolean isHdf() {
        return true;
    }

    @Override
    public IDataLocation getDataLocation() {
        return dataLocation;
    }
}
