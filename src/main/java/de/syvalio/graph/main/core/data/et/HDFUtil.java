package de.syvalio.graph.main.core.data.et;

import de.syvalio.graph.main.core.data.dt.primitives.MinMax;

import hdf.object.Attribute;
import hdf.object.Dataset;
import hdf.object.Group;
import hdf.object.HObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers for turning HDF objects, their attributes and raw arrays into lists, matrices and
 * colours. The private constructor keeps the class from being instantiated.
 */
public final class HDFUtil {

    private HDFUtil() {
    }

    /**
     * extract the values as float list
     *
     * @param values the values as float array, if the value is another instance, an empty list is returned.
     * @return the values as list
     */
    @SuppressWarnings("TypeMayBeWeakened")
    @NotNull
    static List<Float> getFloatList(final Object values) {
        // Only a float[] is converted. Any other type, and also null (instanceof is false for
        // null), gives a new empty mutable list.
        if (values instanceof float[]) {
            return getFloatList((float[]) values);
        }
        // ignore all other value types
        return new ArrayList<>(4);
    }

    /**
     * extract the given value array from a float[] array into a list of Floats
     *
     * @param values the values to extract
     * @return the values as list
     */
    @NotNull
    private static List<Float> getFloatList(@NotNull final float[] values) {
        final List<Float> list = new ArrayList<>(values.length);
        for (final float val : values) {
            list.add(val);
        }
        return list;
    }

    /**
     * create the x array
     *
     * @param array  the original array
     * @param firstDimension  the first dimension of the array
     * @param secondDimension the second dimension of the array
     * @return the x array
     */
    static float[][] extractXArray(final float[] array, final int firstDimension, final int secondDimension) {
        return extractArray(array, firstDimension, secondDimension, true);
    }

    /**
     * create the y array
     *
     * @param array  the original array
     * @param firstDimension  the first dimension of the array
     * @param secondDimension the second dimension of the array
     * @return the y array
     */
    static float[][] extractYArray(final float[] array, final int firstDimension, final int secondDimension) {
        return extractArray(array, firstDimension, secondDimension, false);
    }

    /**
     * create the x or the y array
     *
     * @param array  the original array
     * @param firstDimension  the first dimension of the array
     * @param secondDimension the second dimension of the array
     * @param isX     true for the x array, false for the y array
     * @return the x or the y array
     */
    private static float[][] extractArray(final float[] array, final int firstDimension, final int secondDimension, final boolean isX) {
        // Each source row holds secondDimension values: the first half are x values, the second
        // half y values. Example: firstDimension=2, secondDimension=4, array a0..a7 gives x =
        // [[a0,a1],[a4,a5]] and y = [[a2,a3],[a6,a7]]. With an odd secondDimension, integer
        // division drops the last value of every row.
        final float[][] arr = new float[firstDimension][];
        for (int i = 0; i < firstDimension; i++) {
            arr[i] = new float[secondDimension / 2];
            System.arraycopy(array,
                             isX ? i * secondDimension : i * secondDimension + secondDimension / 2,
                             arr[i],
                             0,
                             secondDimension / 2);
        }

        return arr;
    }

    /**
     * creates an two-dimensional array out of an given array.<br />
     * The array starts with the first dimension.
     *
     * @param array  the array of values
     * @param firstDimension  the row count
     * @param secondDimension the column count
     * @return the two-dimensional array
     */
    static float[][] extractArrayColumnFirst(@Nullable final float[] array, final int firstDimension, final int secondDimension) {
        // A null source gives a zero-filled matrix of the requested size, not null.
        if (array == null) {
            return new float[firstDimension][secondDimension];
        }

        final float[][] arr = new float[firstDimension][];
        for (int i = 0; i < firstDimension; i++) {
            arr[i] = new float[secondDimension];
            for (int j = 0; j < secondDimension; j++) {
                // The source is column-major: element (i, j) sits at i + j * firstDimension.
                // Example: firstDimension=2, secondDimension=3 takes arr[1][2] from array[5].
                arr[i][j] = array[i + j * firstDimension];
            }
        }

        return arr;
    }

    /**
     * creates an two-dimensional array out of an given array.<br />
     * The array starts with the second dimension.
     *
     * @param array  the array of values
     * @param firstDimension  the row count
     * @param secondDimension the column count
     * @return the two-dimensional array
     */
    static float[][] extractArrayRowsFirst(@Nullable final float[] array, final int firstDimension, final int secondDimension) {
        if (array == null) {
            return new float[firstDimension][secondDimension];
        }

        final float[][] arr = new float[firstDimension][];
        for (int i = 0; i < firstDimension; i++) {
            // The source is row-major: row i is the slice [i * secondDimension, (i + 1) *
            // secondDimension). copyOfRange pads with zeros when the slice runs past the end of
            // the array.
            arr[i] = Arrays.copyOfRange(array, i * secondDimension, (i + 1) * secondDimension);
        }

        return arr;
    }

    /**
     * creates a map of the datasets of an HDF group by their name
     *
     * @param group the group to add
     * @return the map of the group
     */
    @NotNull
    static Map<String, Dataset> getMemberDatasets(@NotNull final Group group) {
        // Members that are not Datasets are skipped. Collectors.toMap throws IllegalStateException
        // if two datasets share a name.
        return filterInstance(Dataset.class, group.getMemberList()).collect(Collectors.toMap(HObject::getName, Function.identity()));
    }

    /**
     * get the minimum and maximum value of the given dataset
     *
     * @param dataset the dataset with the maximum and minimum value
     * @return the minimum and maximum value
     * @throws Exception in case of an error
     */
    @NotNull
    static MinMax getMinMax(@Nullable final Dataset dataset) throws Exception {
        if (dataset == null) {
            // Without a dataset, both bounds are NaN, just as when the attributes are missing.
            return new MinMax(Float.NaN, Float.NaN);
        }

        // Only the first element is used, and the attribute value must be a float[]. Any other
        // type throws ClassCastException, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        final float min = findAttribute(dataset, "min", o -> ((float[]) o)[0]).orElse(Float.NaN);
        final float max = findAttribute(dataset, "max", o -> ((float[]) o)[0]).orElse(Float.NaN);

        return new MinMax(min, max);
    }

    /**
     * init the given dataset, if available
     *
     * @param datasets the datasets to initialize
     */
    static void initDatasets(@NotNull final Dataset... datasets) {
        // Null entries are skipped, but the varargs array itself must not be null.
        for (final Dataset ds : datasets) {
            if (ds != null) {
                ds.init();
            }
        }
    }

    /**
     * clear the given dataset, if available
     *
     * @param datasets the dataset to clear
     */
    static void clearDatasets(@NotNull final Dataset... datasets) {
        for (final Dataset ds : datasets) {
            if (ds != null) {
                ds.clear();
            }
        }
    }

    /**
     * set the start dimension of the given dataset to the given time step
     *
     * @param dimension the dimension for the set
     * @param datasets  the datasets to work on
     */
    static void setStartDimDatasets(final int dimension, @NotNull final Dataset... datasets) {
        for (final Dataset ds : datasets) {
            if (ds != null) {
                // Index 2 of the start dimensions is set, so each dataset needs a rank of at least
                // three. clearData follows so that data already held is not reused for the new
                // start.
                final long[] startDims = ds.getStartDims();
                startDims[2] = dimension;
                ds.clearData();
            }
        }
    }

    /**
     * transform the given dataset to a RGB array
     *
     * @param dataset the dataset to read from
     * @return the RGB data
     * @throws Exception in case of an error
     */
    @NotNull
    static Color[] getColor(@NotNull final Dataset dataset) throws Exception {
        // Values are read as int[] RGB triples. java.awt.Color throws IllegalArgumentException for
        // any component outside 0..255.
        if (dataset.getWidth() != 3) {
            throw new IllegalArgumentException("The dataset should contain three columns with RGB values");
        }

        final int[] val = (int[]) dataset.getData();

        final Color[] colors = new Color[val.length / 3];
        for (int i = 0, j = 0; i < val.length; i = i + 3, j++) {
            colors[j] = new Color(val[i], val[i + 1], val[i + 2]);
        }

        return colors;
    }

    /**
     * extract the height from the {@link Dataset}<br />
     * The count attribute is used for getting the height
     *
     * @param dataset the HDF
     * @return the attribute
     * @throws Exception in case of an error
     */
    static int[] getHeight(@NotNull final HObject dataset) throws Exception {
        // The "count" attribute must be an int[]. If it is missing, getAttribute throws
        // IllegalStateException.
        return (int[]) getAttribute(dataset, "count");
    }

    /**
     * extract an attribute of an HDF
     *
     * @param hObject       the HDF object
     * @param attributeName the name of the searched attribute
     * @return the value of the attribute
     * @throws Exception in case of an error
     */
    @NotNull
    private static Object getAttribute(@NotNull final HObject hObject, @NotNull final String attributeName) throws Exception {
        // The identity extractor returns the raw attribute value. If the attribute is missing, the
        // exception names both the attribute and the object.
        return findAttribute(hObject, attributeName, o -> o)
                .orElseThrow(() -> new IllegalStateException("Attribute \"" + attributeName + "\" not found in \"" + hObject.getName() + "\""));
    }

    /**
     * The first Attribute whose name matches exactly wins, and non-Attribute metadata is ignored.
     * The extractor runs only on that match and must not return null, because findFirst throws
     * NullPointerException on a null element.
     */
    static <T> Optional<T> findAttribute(@NotNull final HObject hObject, @NotNull final String attributeName, final Function<Object, T> extractor) throws Exception {
        return filterInstance(Attribute.class, hObject.getMetadata())
                .filter(att -> Objects.equals(attributeName, att.getName()))
                .map(Attribute::getValue)
                .map(extractor)
                .findFirst();
    }

    static <T> Stream<T> filterInstance(final Class<T> tClass, final Collection<?> list) {
        return filterInstance(tClass, list.stream());
    }

    /**
     * isInstance drops null elements and elements of other types before the cast, so the cast
     * cannot fail.
     */
    static <T> Stream<T> filterInstance(final Class<T> tClass, final Stream<?> stream) {
        return stream
                .filter(tClass::isInstance)
                .map(tClass::cast);
    }

}
