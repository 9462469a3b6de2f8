/*
 * Stand-in for the HDF-Java object API (hdf.object.Attribute): only the members the result
 * readers call; the value comes from the pure-Java HDF5 library io.jhdf.
 */
package hdf.object;

/**
 * A named attribute of an {@link HObject}.
 */
public class Attribute {

    private final String name;
    private final Object value;

    Attribute(final String name, final Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the value as a one-dimensional array (float[], int[], String[], ...), scalars wrapped
     */
    public Object getValue() {
        return value;
    }
}
