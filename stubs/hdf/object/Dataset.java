/*
 * Stand-in for the HDF-Java object API (hdf.object.Dataset): only the members the result readers
 * call, reading through the pure-Java HDF5 library io.jhdf.
 */
package hdf.object;

import java.util.Arrays;

/**
 * A dataset of an HDF5 file, read as a selection like in HDF-Java: after {@link #init()} the
 * selection starts at 0 and covers dimensions 0 and 1 in full and one element of every further
 * dimension. Move it with the live {@link #getStartDims()} array and {@link #clearData()}.
 */
public class Dataset extends HObject {

    private final io.jhdf.api.Dataset dataset;
    private long[] startDims;
    private int[] selectedDims;
    private Object data;

    public Dataset(final io.jhdf.api.Dataset dataset) {
        super(dataset);
        this.dataset = dataset;
    }

    public void init() {
        final int[] dims = dataset.getDimensions();
        startDims = new long[dims.length];
        selectedDims = new int[dims.length];
        for (int i = 0; i < dims.length; i++) {
            selectedDims[i] = i < 2 ? dims[i] : 1;
        }
        data = null;
    }

    public long[] getStartDims() {
        return startDims;
    }

    /**
     * @return the selected size of dimension 1, 1 for a dataset of rank below 2
     */
    public long getWidth() {
        if (selectedDims == null) {
            init();
        }
        return selectedDims.length < 2 ? 1 : selectedDims[1];
    }

    /**
     * @return the selected values as a flat row-major array (float[], int[], double[], String[], ...)
     */
    public Object getData() throws Exception {
        if (selectedDims == null) {
            init();
        }
        if (data == null) {
            if (selectedDims.length == 0) {
                data = flatten(dataset.getData());
            } else {
                data = flatten(dataset.getData(Arrays.copyOf(startDims, startDims.length), selectedDims));
            }
        }
        return data;
    }

    public void clearData() {
        data = null;
    }

    public void clear() {
        data = null;
    }
}
