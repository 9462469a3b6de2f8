package de.syvalio.graph.main.core.data.factory;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.et.WUFI1DCase;
import de.syvalio.graph.main.core.data.et.Wufi2DMovie;
import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.core.data.et.WufiNoFile;
import de.syvalio.types.wufi1d.CaseType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory implementation for creating {@link IWufiData} objects from {@link File}s.
 */
public class WufiDataFactory implements IWufiDataFactory {

    /** logger for this class. */
    private static final Logger logger = LoggerFactory.getLogger(WufiDataFactory.class);

    /**
     * Constructs a {@link IWufiDataFactory} implementation.
     */
    public WufiDataFactory() {
    }

    /**
     * Same as the three-argument form with no project name and ignoreDifferences false.
     */
    @Override
    public List<IWufiData> getWufiData(@NotNull File file) throws IOException, WufiException {
        return getWufiData(file, null, false);
    }

    /**
     * Try to create a list of {@link IWufiData} for different file types.
     *
     * @param file which should be read
     * @return list of data sets
     * @throws IOException if something went wrong during reading a supported
     *                     file type it throws an {@link IOException}
     */
    @Override
    public List<IWufiData> getWufiData(@NotNull File file, String projectName,
                                       boolean ignoreDifferences) throws IOException, WufiException {
        final List<IWufiData> dataList = new ArrayList<>(4);
        final String name;
        // A given project name takes precedence over the file name.
        if (projectName != null) {
            name = projectName;
        } else {
            name = file.getName();
        }
        // A missing file is not an error: it yields a single WufiNoFile entry, so the caller still
        // gets one element.
        if (file.exists()) {
            final IWufiData data = new Wufi2DMovie(name, file);
            // A 1D file is split into one WUFI1DCase per case; any other file is returned as the
            // single Wufi2DMovie read here.
            if (data.is1D()) {
                @Nullable final Path folder = data.getFolder();
                final boolean fromWUFI = data.isFromWUFI();
                for (CaseType caseType : data.getCases()) {
                    // A case that fails to load is logged and skipped so the remaining cases are
                    // still returned.
                    try {
                        dataList.add(new WUFI1DCase(folder, data.getFile(), data.getUnit(), caseType, data.getCharacteristics(), fromWUFI, ignoreDifferences));
                    } catch (IOException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            } else {
                dataList.add(data);
            }
        } else {
            dataList.add(new WufiNoFile(name, file));
        }
        // Never null here. The list is empty only when a 1D file has no cases or every case
        // failed.
        return dataList;
    }
}
