/*
 * Binds the monitor positions of a layer: a stated count, and the positions themselves as a list.
 */
package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The monitor positions of a layer ({@code <monitorPositions count="n">}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MonitorPositionsType {

    /**
     * Read as written in the file. Nothing here checks it against the size of the list, so the two
     * can differ, and a missing count gives 0.
     */
    @XmlAttribute
    protected int count;
    /**
     * Fixed to plain ScalarType values. The list starts empty, and the getter returns the list
     * itself.
     */
    @XmlElement
    protected List<MonitorPositionType<ScalarType>> monitorPosition = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public List<MonitorPositionType<ScalarType>> getMonitorPosition() {
        return monitorPosition;
    }
}
