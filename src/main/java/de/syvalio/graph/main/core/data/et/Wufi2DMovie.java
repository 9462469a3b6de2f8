package de.syvalio.graph.main.core.data.et;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IOptions;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.CoreException;
import de.syvalio.graph.main.core.data.dt.Header;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.file.BEDataInput;
import de.syvalio.graph.main.core.data.file.IDataInput;
import de.syvalio.graph.main.core.data.file.LEDataInput;
import de.syvalio.gui.translation.Translator;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.CharacteristicsType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class Wufi2DMovie extends WufiData implements IWufiData {

    private final String fileName;
    private final File file;
    private final WufiData data;
    private String name;
    private final IDataInput di;

    /**
     * @param name name
     * @param resultFile result file
     * @throws IOException on io errors
     * @throws WufiException wufi exceptions
     */
    public Wufi2DMovie(final String name, final File resultFile) throws IOException, WufiException {
        super(resultFile);

        this.name = name; // Default display name
        fileName = resultFile.getAbsolutePath();
        file = resultFile;
        boolean le = true;

        // depending on little or big endian we take a different data input
        IDataInput di2 = new LEDataInput(fileName);
        short w1 = di2.readShort();
        short w2 = di2.readShort();
        if (w1 != -310 && w2 != -16661) {
            di2.close();
            di2 = new BEDataInput(fileName);
            w1 = di2.readShort();
            w2 = di2.readShort();
            le = false;

            if (w1 != -310 && w2 != -16661) {
                le = true; // Defaults to little endian in case everything is broken
                di2.close();
                di2 = new LEDataInput(fileName);
            }
        }
        di = di2;
        try {
            final Header header = readHeader(di);

            final String info = header.getInfo();

            if (info.startsWith("HDF")) {
                data = new WUFI2Dh5(name, resultFile);
            } else if (info.startsWith("K\u0003\u0004")
                    || info.startsWith("@WUFI-SOFT:WUFISIMULATION")
                    || info.startsWith("@WUFIWH")) {
                data = new WUFI1D(di, resultFile);

                // We overwrite the name if the project name is set since it is extracted from the WUFI File
                final String projectName = ((WUFI1D) data).getProjectName();
                if (!projectName.isEmpty()) {
                    this.name = projectName;
                }
            } else if ("$w2dflow$".equals(info)) {
                switch (header.getVersion()) {
                    case 3, 4 -> // both versions are read the same way
                            data = new Wufi2DMovieVer3(name, resultFile, le, header);
                    default -> throw new IllegalArgumentException(Translator.translate("data.error.version"));
                }
            } else {
                throw new IllegalArgumentException(Translator.translate("data.error.version"));
            }
        } catch (final IOException | WufiException | RuntimeException e) {
            try {
                di.close();
            } catch (final IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    private Header readHeader(final IDataInput di) throws IOException {
        final String info = di.readPascalString(9);

        final short version = di.readShort();
        final int gipos = di.readInt();
        final int optpos = di.readInt();
        final int rgbpos = di.readInt();
        final int cipos = di.readInt();
        final int gridpos = di.readInt();
        final int datapos = di.readInt();

        final int ncts = di.readInt();

        return new Header(info, version, gipos, optpos, rgbpos, cipos, gridpos, datapos, ncts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOptions getOptions() {
        return data == null ? null : data.getOptions();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IGrid getGrid() {
        return data == null ? null : data.getGrid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICalculationInformation getCalcInfo() {
        return data == null ? null : data.getCalcInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IMaterial> getMaterials() {
        return data == null ? null : data.getMaterials();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICalculationResult getCalculationResults(final IResults resultOption, final Set<Selection> positions, final Date startDate, final Date endDate) {
        return data == null ? null : data.getCalculationResults(resultOption, positions, startDate, endDate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getResultElements(final IResults type, final long startStep, final Selection position, final Map<IResults, float[][]> result) throws IOException, CoreException {
        return data == null ? null : data.getResultElements(type, startStep, position, result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getFile() {
        return file;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasData() {
        return data != null && data.hasData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getNextDate(final Date current) {
        return data == null ? null : data.getNextDate(current);
    }

    @Override
    protected float[][] readResults(final IResults type, final long startStep, final Selection position) throws IOException {
        return data == null ? IDataInput.EMPTY_FLOATS : data.readResults(type, startStep, position);
    }

    @Override
    protected long getPositionForStep(final long step) {
        return data == null ? 0 : data.getPositionForStep(step);
    }

    @Override
    protected Date getDateForPosition(final long position) throws IOException {
        return data == null ? null : data.getDateForPosition(position);
    }

    @Override
    protected void closeData() {
        try {
            data.close();
            di.close();
        } catch (final IOException ignore) {
            // ignore
        }
    }

    @Override
    public boolean is1D() {
        return data != null && data.is1D();
    }

    @Override
    public boolean isHdf() {
        return data != null && data.isHdf();
    }

    @Override
    public List<CaseType> getCases() {
        return data != null ? data.getCases() : super.getCases();
    }

    @Override
    public CharacteristicsType getCharacteristics() {
        return data != null ? data.getCharacteristics() : super.getCharacteristics();
    }

    @Override
    public int getCaseCount() {
        return data == null ? 0 : data.getCaseCount();
    }

    @Override
    public String getCaseNames(final int caseNumber) {
        return data == null ? null : data.getCaseNames(caseNumber);
    }

    @Override
    public IDataLocation getDataLocation() {
        return data.getDataLocation();
    }

    @Nullable
    @Override
    public Path getFolder() {
        return data == null ? null : data.getFolder();
    }

    @Override
    public boolean isFromWUFI() {
        return data != null && data.isFromWUFI();
    }

    @Override
    public SystemUnits getUnit() {
        return data != null ? data.getUnit() : SystemUnits.SI;
    }
}
