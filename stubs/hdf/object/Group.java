/*
 * Stand-in for the HDF-Java object API (hdf.object.Group): only the members the result readers
 * call, reading through the pure-Java HDF5 library io.jhdf.
 */
package hdf.object;

import io.jhdf.api.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A group of an HDF5 file.
 */
public class Group extends HObject {

    private final io.jhdf.api.Group group;

    public Group(final io.jhdf.api.Group group) {
        super(group);
        this.group = group;
    }

    /**
     * @return the groups and datasets directly below this group
     */
    public List<HObject> getMemberList() {
        final List<HObject> list = new ArrayList<>();
        for (final Node node : group.getChildren().values()) {
            list.add(of(node));
        }
        list.removeIf(Objects::isNull);
        return list;
    }
}
