package de.syvalio.graph.main.core.data.et;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IOptions;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.file.IDataInput;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.CharacteristicsType;
import de.syvalio.types.wufi1d.ProjectType;
import de.syvalio.util.FindPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A 1D project file (ZIP). It holds the project XML {@value #PROJECT_ENTRY} (bound to
 * {@link ProjectType}) and one binary result {@code F_<index-1>.tmp} per case, all at the top level.
 * The file is extracted to {@code FindPath.getWufiGraphPath()/<file name>/}, where
 * {@link WUFI1DCase} reads the results. This object only holds the project; its results are read
 * through one {@link WUFI1DCase} per case.
 */
public class WUFI1D extends WufiData implements IWufiData {

    /** name of the project XML inside the ZIP */
    public static final String PROJECT_ENTRY = "project.xml";

    private static final Logger logger = LoggerFactory.getLogger(WUFI1D.class);
    private static final Pattern RESULT_FILE = Pattern.compile("F_\\d+\\.tmp");

    private final String fileName;
    private final Path folder;
    private final ProjectType project;
    private String name;

    /**
     * @param di   the input the file type was detected with; not used
     * @param file the project file
     * @throws IOException   if the folder cannot be written
     * @throws WufiException if the file is no readable project or holds no results
     */
    public WUFI1D(final IDataInput di, final File file) throws IOException, WufiException {
        super(file);
        fileName = file.getAbsolutePath();
        folder = FindPath.getWufiGraphPath().resolve(file.getName());
        boolean hasResults = false;
        try (ZipFile zip = new ZipFile(file)) {
            Files.createDirectories(folder);
            for (final ZipEntry entry : Collections.list(zip.entries())) {
                final Path target = folder.resolve(entry.getName()).normalize();
                if (entry.isDirectory() || !target.startsWith(folder)) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
                hasResults |= isExtractedResultFile(target.getFileName().toString());
            }
        } catch (final ZipException e) {
            logger.error(e.getMessage(), e);
            throw new Wufi1DException.CorruptProject("Not a readable project file: " + file);
        }
        final File xml = folder.resolve(PROJECT_ENTRY).toFile();
        if (!xml.isFile()) {
            throw new Wufi1DException.CorruptProject("No " + PROJECT_ENTRY + " in project file " + file);
        }
        try {
            project = (ProjectType) JAXBContext.newInstance(ProjectType.class).createUnmarshaller().unmarshal(xml);
        } catch (final JAXBException | ClassCastException e) {
            logger.error(e.getMessage(), e);
            throw new Wufi1DException.CorruptProject("Unreadable " + PROJECT_ENTRY + " in project file " + file);
        }
        if (!hasResults) {
            throw new Wufi1DException.NoFilm("No results in project file " + file);
        }
        name = getProjectName();
    }

    /**
     * @param name a file name
     * @return true for the name of an extracted case result, {@code F_<n>.tmp}
     */
    public static boolean isExtractedResultFile(final String name) {
        return RESULT_FILE.matcher(name).matches();
    }

    /**
     * @return the name of the project, empty if it has none
     */
    @NotNull
    public String getProjectName() {
        return project.getName() == null ? "" : project.getName();
    }

    @Override
    public boolean is1D() {
        return true;
    }

    @Override
    public List<CaseType> getCases() {
        return project.getCases();
    }

    @Override
    public int getCaseCount() {
        return project.getCases().size();
    }

    @Override
    public String getCaseNames(final int caseIndex) {
        return project.getCases().stream().filter(c -> c.getIndex() == caseIndex)
                .map(CaseType::getName).findFirst().orElse(null);
    }

    @Override
    public SystemUnits getUnit() {
        return project.getUnit() == null ? SystemUnits.SI : project.getUnit();
    }

    @Override
    public CharacteristicsType getCharacteristics() {
        return project.getCharacteristics() == null ? super.getCharacteristics() : project.getCharacteristics();
    }

    @Override
    public Path getFolder() {
        return folder;
    }

    @Override
    public boolean isFromWUFI() {
        return false;
    }

    @Override
    public IOptions getOptions() {
        return null;
    }

    @Override
    public ICalculationInformation getCalcInfo() {
        return null;
    }

    @Override
    public IGrid getGrid() {
        return null;
    }

    @Override
    public List<IMaterial> getMaterials() {
        return Collections.emptyList();
    }

    @Override
    public ICalculationResult getCalculationResults(final IResults result, final Set<Selection> area, final Date startDate, final Date endDate) {
        throw new UnsupportedOperationException("results are read through the cases");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    public Date getNextDate(final Date date) {
        throw new UnsupportedOperationException("results are read through the cases");
    }

    @Override
    protected long getPositionForStep(final long step) {
        throw new UnsupportedOperationException("results are read through the cases");
    }

    @Override
    protected Date getDateForPosition(final long position) {
        throw new UnsupportedOperationException("results are read through the cases");
    }

    @Override
    protected float[][] readResults(final IResults resultType, final long pos, final Selection position) {
        throw new UnsupportedOperationException("results are read through the cases");
    }

    @Override
    protected void closeData() {
        // the cases close their own result files
    }
}
