/*
 * Binds the statistic of a calculation: counts, times and dates as attributes, plus further
 * figures in a scalars list whose ids tell them apart.
 */
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The statistic of a case's calculation ({@code <resultStatistic>}): attributes and the figures as
 * scalars by id. {@code computingDateStamp} is "yyyy-MM-dd HH:mm:ss".
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ResultStatisticType<S extends ScalarType> {

    /**
     * Defaults to an empty string, so a missing attribute reads as empty rather than null.
     */
    @XmlAttribute
    protected String abortDate = "";
    /**
     * Primitive counts, so a missing attribute reads as 0.
     */
    @XmlAttribute
    protected int convFailureCount;
    @XmlAttribute
    protected int rainFailureCount;
    @XmlAttribute
    protected String computingTime = "";
    /**
     * Unlike the other text attributes it has no default, so it is null when the attribute is
     * absent.
     */
    @XmlAttribute
    protected String computingDateStamp;
    /**
     * Null if the element has no scalars child.
     */
    @XmlElement
    protected ScalarsType<S> scalars;

    public String getAbortDate() {
        return abortDate;
    }

    public int getConvFailureCount() {
        return convFailureCount;
    }

    public int getRainFailureCount() {
        return rainFailureCount;
    }

    public String getComputingTime() {
        return computingTime;
    }

    public String getComputingDateStamp() {
        return computingDateStamp;
    }

    public ScalarsType<S> getScalars() {
        return scalars;
    }
}
