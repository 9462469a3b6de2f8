package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One case ({@code <case index="1" name="...">}): comment, component with its layers, and the
 * statistic of the calculation. The case's binary result is {@code F_<index-1>.tmp}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseType {

    @XmlAttribute
    protected int index;
    @XmlAttribute
    protected String name;
    @XmlElement
    protected String comment = "";
    @XmlElement
    protected ComponentType component;
    @XmlElement
    protected ResultStatisticType<ScalarType> resultStatistic;

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public ComponentType getComponent() {
        return component;
    }

    public ResultStatisticType<ScalarType> getResultStatistic() {
        return resultStatistic;
    }
}
