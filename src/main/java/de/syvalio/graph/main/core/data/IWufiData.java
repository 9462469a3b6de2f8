/*
 * Common view of one loaded result file, whatever its format: metadata such as name, comment,
 * units, cases and data location, plus the grid, materials and calculation information. Results
 * are read either as a stepping ICalculationResult over a date window and set of areas, or one
 * step at a time into a map the caller supplies. Instances are Comparable for ordering and are
 * released with close, after which isClosed reports the state.
 */
package de.syvalio.graph.main.core.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.graph.main.core.data.dt.CoreException;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.core.data.et.IMaterial;
import de.syvalio.graph.main.core.data.et.ResultStatistic;
import de.syvalio.graph.plugins.general.gridselection.core.et.ResultType;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.CharacteristicsType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * WufiData is a general interface for access to all WUFI-Files (1D, 2D, HDF).
 */
public interface IWufiData extends Comparable<IWufiData> {

    /**
     * Sentinel returned by the default getCaseNumber for data that carries no case number.
     */
    int INVALID_CASE_NUMBER = -1;

    IOptions getOptions();

    /**
     * Every file has input information, if these information are available this is the statistic.
     *
     * @return The stats or null
     */
    @Nullable
    ResultStatistic getResultStatistic();

    @NotNull
    String getComment();

    ICalculationInformation getCalcInfo();

    IGrid getGrid();

    default int getCaseNumber() {
        return INVALID_CASE_NUMBER;
    }

    List<IMaterial> getMaterials();

    ICalculationResult getCalculationResults(IResults result, Set<Selection> area, Date startDate, Date endDate);

    boolean isClosed();

    /**
     * Writes the values for the given step and area into the caller's results map and returns a
     * Date; reading may throw IOException or CoreException.
     */
    Date getResultElements(IResults result, long step, Selection area, Map<IResults, float[][]> results)
            throws IOException, CoreException;

    String getName();

    void setName(String name);

    String getFileName();

    File getFile();

    boolean hasData();

    Date getNextDate(Date date);

    void close();

    boolean is1D();

    /**
     * Returns false unless an implementation overrides it.
     */
    default boolean isHdf() {
        return false;
    }

    int getCaseCount();

    String getCaseNames(int caseIndex);

    ResultType getResultType();

    IDataLocation getDataLocation();

    List<CaseType> getCases();

    SystemUnits getUnit();

    CharacteristicsType getCharacteristics();

    @Nullable Path getFolder();

    boolean isFromWUFI();

    boolean ignoreIntegrity();
}
