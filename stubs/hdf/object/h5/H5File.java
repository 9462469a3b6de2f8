/*
 * Stand-in for the HDF-Java object API (hdf.object.h5.H5File): opens an HDF5 file read-only with
 * the pure-Java HDF5 library io.jhdf; only the members the result readers call.
 */
package hdf.object.h5;

import hdf.object.Dataset;
import hdf.object.Group;
import hdf.object.HObject;

import io.jhdf.HdfFile;
import io.jhdf.api.Node;
import io.jhdf.exceptions.HdfInvalidPathException;

import java.nio.file.Paths;

/**
 * An HDF5 file, opened for reading.
 */
public class H5File {

    private final HdfFile file;

    public H5File(final String fileName) {
        file = new HdfFile(Paths.get(fileName));
    }

    /**
     * @param path the absolute path of a group or dataset, e.g. "/grid/x"
     * @return the group or dataset, null if there is none at that path
     */
    public HObject get(final String path) throws Exception {
        final Node node;
        try {
            node = file.getByPath(path);
        } catch (final HdfInvalidPathException e) {
            return null;
        }
        if (node instanceof io.jhdf.api.Group) {
            return new Group((io.jhdf.api.Group) node);
        }
        if (node instanceof io.jhdf.api.Dataset) {
            return new Dataset((io.jhdf.api.Dataset) node);
        }
        return null;
    }

    public void close() throws Exception {
        file.close();
    }
}
