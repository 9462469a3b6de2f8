package de.syvalio.graph.main.core.data.et;

import de.syvalio.graph.main.util.WufiUtils;
import de.syvalio.types.wufi1d.ResultStatisticType;
import de.syvalio.types.wufi1d.ScalarType;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Statistic about data created with WUFI during the calculation.
 */
public class ResultStatistic {
    private static final Logger logger = LoggerFactory.getLogger(ResultStatistic.class);

    /**
     * Matches digits, a space, lazy non-digits, then a comma, optional whitespace, digits and a
     * space. Example: "1 m,29 s" gives minutes 1 and seconds 29. Only the first match counts.
     */
    private static final Pattern COMPUTATION_TIME_PATTERN = Pattern.compile("(\\d+) \\D*?,\\s*(\\d+) \\D*?");

    /**
     * Ids compared against ScalarType.getId in the stored scalar list. Each accessor returns null
     * when its id is absent.
     */
    private static final int ID_MOISTURE_FLUX_LEFT_CAP = 4;
    private static final int ID_MOISTURE_FLUX_LEFT_DIFF = 5;
    private static final int ID_MOISTURE_FLUX_RIGHT_CAP = 6;
    private static final int ID_MOISTURE_FLUX_RIGHT_DIFF = 7;
    private static final int ID_BALANCE_1 = 8;

    private static final int ID_HEAT_FLUX_LEFT = 9;
    private static final int ID_HEAT_FLUX_RIGHT = 10;
    private static final int ID_BALANCE_2 = 11;

    private static final int ID_WATER_CONTENT_START = 15;
    private static final int ID_WATER_CONTENT_END = 16;
    private static final int ID_WATER_CONTENT_MIN = 17;
    private static final int ID_WATER_CONTENT_MAX = 18;

    private static final int ID_MOISTURE_FLUX_LEFT = 19;
    private static final int ID_MOISTURE_FLUX_RIGHT = 20;
    private static final int ID_HEAT_SOURCE = 21;
    private static final int ID_MOISTURE_SOURCE = 22;
    private static final int ID_MOISTURE_SOURCE_CLIPPED = 23;

    private final Duration computingDuration;
    private final LocalDateTime computingDate;
    private final int rainFailures;
    private final int convergenceFailures;
    @Nullable
    private final String abortDate;

    private final List<ScalarType> scalar;

    public ResultStatistic(final ResultStatisticType<ScalarType> type) {
        // An empty abort date becomes null, meaning the run succeeded. A null string here would
        // throw NullPointerException in replaceDateTime.
        abortDate = replaceDateTime(type.getAbortDate());
        convergenceFailures = type.getConvFailureCount();
        rainFailures = type.getRainFailureCount();
        computingDuration = parseComputationTime(type.getComputingTime());
        computingDate = WufiUtils.parseDateTime(type.getComputingDateStamp());

        // The list returned by the type is stored without copying.
        scalar = type.getScalars().getScalar();
    }

    /**
     * @return the duration this case was calculated
     */
    public Duration computingDuration() {
        return computingDuration;
    }

    /**
     * @return the date this case was calculated
     */
    public LocalDateTime computingDate() {
        return computingDate;
    }

    /**
     * @return the count of rain failures during the simulation
     */
    public int rainFailures() {
        return rainFailures;
    }

    /**
     * @return the count of convergence failures during the simulation
     */
    public int convergenceFailures() {
        return convergenceFailures;
    }

    /**
     * @return the date when the calculation was aborted
     */
    @Nullable
    public String abortDate() {
        return abortDate;
    }

    /**
     * Only a single pass of replacement is made. Four spaces become two, and three spaces become
     * two.
     */
    private static String replaceDateTime(final String dateTime) {
        if (dateTime.isEmpty()) {
            return null; // null means success
        }

        // collapse double spaces into single ones
        return dateTime.replace("  ", " ");
    }

    /**
     * @return the moisture flux on the left side originating from saturation
     */
    @Nullable
    public ScalarType moistureFluxLeftCap() {
        return getScalarById(ID_MOISTURE_FLUX_LEFT_CAP);
    }

    /**
     * @return the moisture flux on the left side originating from vapour pressure difference
     */
    @Nullable
    public ScalarType moistureFluxLeftDiff() {
        return getScalarById(ID_MOISTURE_FLUX_LEFT_DIFF);
    }

    /**
     * @return the moisture flux on the right side originating from saturation
     */
    @Nullable
    public ScalarType moistureFluxRightCap() {
        return getScalarById(ID_MOISTURE_FLUX_RIGHT_CAP);
    }

    /**
     * @return the moisture flux on the right side originating from vapour pressure difference
     */
    @Nullable
    public ScalarType moistureFluxRightDiff() {
        return getScalarById(ID_MOISTURE_FLUX_RIGHT_DIFF);
    }

    /**
     * @return the moisture flux on the left side
     */
    @Nullable
    public ScalarType moistureFluxLeft() {
        return getScalarById(ID_MOISTURE_FLUX_LEFT);
    }

    /**
     * @return the moisture flux on the right side
     */
    @Nullable
    public ScalarType moistureFluxRight() {
        return getScalarById(ID_MOISTURE_FLUX_RIGHT);
    }

    /**
     * @return the heat flux on the left side
     */
    @Nullable
    public ScalarType heatFluxLeft() {
        return getScalarById(ID_HEAT_FLUX_LEFT);
    }

    /**
     * @return the heat flux on the right side
     */
    @Nullable
    public ScalarType heatFluxRight() {
        return getScalarById(ID_HEAT_FLUX_RIGHT);
    }

    /**
     * @return the balance (moisture flux - moisture source)
     */
    @Nullable
    public ScalarType balance1() {
        return getScalarById(ID_BALANCE_1);
    }

    /**
     * @return the balance (heat flux - heat source)
     */
    @Nullable
    public ScalarType balance2() {
        return getScalarById(ID_BALANCE_2);
    }

    /**
     * @return the water content at the start of the simulation
     */
    @Nullable
    public ScalarType waterContentStart() {
        return getScalarById(ID_WATER_CONTENT_START);
    }

    /**
     * @return the water content at the end of the simulation
     */
    @Nullable
    public ScalarType waterContentEnd() {
        return getScalarById(ID_WATER_CONTENT_END);
    }

    /**
     * @return the minimum of the water content during the simulation
     */
    @Nullable
    public ScalarType waterContentMin() {
        return getScalarById(ID_WATER_CONTENT_MIN);
    }

    /**
     * @return the maximum of the water content during the simulation
     */
    @Nullable
    public ScalarType waterContentMax() {
        return getScalarById(ID_WATER_CONTENT_MAX);
    }

    @Nullable
    public ScalarType heatSource() {
        return getScalarById(ID_HEAT_SOURCE);
    }

    @Nullable
    public ScalarType moistureSource() {
        return getScalarById(ID_MOISTURE_SOURCE);
    }

    @Nullable
    public ScalarType moistureSourceClipped() {
        return getScalarById(ID_MOISTURE_SOURCE_CLIPPED);
    }

    @Nullable
    private ScalarType getScalarById(final int id) {
        return getScalarById(scalar, id);
    }

    /**
     * @param scalars the scalars to search in
     * @param id      the id to search
     * @return the scalar or {@code null}, if not found
     */
    private static ScalarType getScalarById(final List<ScalarType> scalars, final int id) {
        // Linear search. If several scalars share an id, the first one in list order is returned.
        for (final ScalarType scalar : scalars) {
            if (scalar.getId() == id) {
                return scalar;
            }
        }

        return null;
    }

    /**
     * parse number of minutes and seconds to a duration.
     * We receive a string like: "1 minute(s), 29 second(s)".
     *
     * @param ct String represenation of a computation time.
     * @return Duration matching the input or {@link Duration#ZERO} if not parseable
     */
    private static Duration parseComputationTime(final String ct) {
        // find() looks anywhere in the string, so surrounding text does not prevent a match.
        final Matcher matcher = COMPUTATION_TIME_PATTERN.matcher(ct);

        if (!matcher.find() || matcher.groupCount() != 2) {
            return Duration.ZERO;
        }

        try {
            // The pattern guarantees digits, so NumberFormatException arises here only when a
            // digit run overflows a long.
            final long minutes = Long.parseLong(matcher.group(1));
            final long seconds = Long.parseLong(matcher.group(2));
            // Seconds are added as given, not checked to be below 60. Example: 1 minute and 29
            // seconds give 89 seconds.
            return Duration.ofMinutes(minutes).plus(Duration.ofSeconds(seconds));
        } catch (final NumberFormatException e) {
            logger.error("can not parse {}", ct);
            logger.error(e.getMessage(), e);
        }

        // Unparseable input is logged and reported as a zero duration rather than thrown.
        return Duration.ZERO;
    }

}
