package de.syvalio.types.wufi1d;

import de.syvalio.api.unit.SystemUnits;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the project XML in a 1D project file: {@code <project unit="SI|IP" name="...">} with
 * {@code <characteristics>} and one {@code <case>} per case.
 */
@XmlRootElement(name = "project")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProjectType {

    @XmlAttribute
    protected SystemUnits unit = SystemUnits.SI;
    @XmlAttribute
    protected String name = "";
    @XmlElement
    protected CharacteristicsType characteristics;
    @XmlElement(name = "case")
    protected List<CaseType> cases = new ArrayList<>();

    public SystemUnits getUnit() {
        return unit;
    }

    public String getName() {
        return name;
    }

    public CharacteristicsType getCharacteristics() {
        return characteristics;
    }

    public List<CaseType> getCases() {
        return cases;
    }
}
