/*
 * Stand-in for the HDF-Java object API (hdf.object.HObject): only the members the result
 * readers call, reading through the pure-Java HDF5 library io.jhdf.
 */
package hdf.object;

import io.jhdf.api.Node;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An object in an HDF5 file: a {@link Group} or a {@link Dataset}.
 */
public abstract class HObject {

    private final Node node;

    protected HObject(final Node node) {
        this.node = node;
    }

    public String getName() {
        return node.getName();
    }

    /**
     * @return the attributes of this object, each value as a one-dimensional array
     */
    public List<Attribute> getMetadata() throws Exception {
        final List<Attribute> list = new ArrayList<>();
        for (final Map.Entry<String, io.jhdf.api.Attribute> entry : node.getAttributes().entrySet()) {
            list.add(new Attribute(entry.getKey(), flatten(entry.getValue().getData())));
        }
        return list;
    }

    /**
     * Wraps the jHDF node as group or dataset, like HDF-Java hands them out; other nodes give null.
     */
    static HObject of(final Node node) {
        if (node instanceof io.jhdf.api.Group) {
            return new Group((io.jhdf.api.Group) node);
        }
        if (node instanceof io.jhdf.api.Dataset) {
            return new Dataset((io.jhdf.api.Dataset) node);
        }
        return null;
    }

    /**
     * Turns a scalar into a one-element array and an n-dimensional array into a flat row-major
     * array of its element type, as HDF-Java returns data.
     */
    static Object flatten(final Object data) {
        if (data == null || data.getClass().isArray() && !data.getClass().getComponentType().isArray()) {
            return data;
        }
        Class<?> type = data.getClass();
        while (type.isArray()) {
            type = type.getComponentType();
        }
        if (!data.getClass().isArray()) {
            type = unwrap(type);
        }
        final Object flat = Array.newInstance(type, count(data));
        copy(data, flat, 0);
        return flat;
    }

    private static Class<?> unwrap(final Class<?> type) {
        if (type == Float.class) return float.class;
        if (type == Double.class) return double.class;
        if (type == Integer.class) return int.class;
        if (type == Long.class) return long.class;
        if (type == Short.class) return short.class;
        if (type == Byte.class) return byte.class;
        return type;
    }

    private static int count(final Object data) {
        if (!data.getClass().isArray()) {
            return 1;
        }
        int sum = 0;
        for (int i = 0; i < Array.getLength(data); i++) {
            final Object element = Array.get(data, i);
            sum += element != null && element.getClass().isArray() ? count(element) : 1;
        }
        return sum;
    }

    private static int copy(final Object data, final Object flat, int index) {
        if (!data.getClass().isArray()) {
            Array.set(flat, index, data);
            return index + 1;
        }
        for (int i = 0; i < Array.getLength(data); i++) {
            final Object element = Array.get(data, i);
            if (element != null && element.getClass().isArray()) {
                index = copy(element, flat, index);
            } else {
                Array.set(flat, index++, element);
            }
        }
        return index;
    }
}
