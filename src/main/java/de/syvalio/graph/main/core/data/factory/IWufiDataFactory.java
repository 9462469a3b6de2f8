package de.syvalio.graph.main.core.data.factory;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.et.WufiException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IWufiDataFactory {

    /**
     * Like the single-argument form, but also takes a project name and an ignoreDifferences flag
     * for the implementation to use.
     */
    @Nullable
    List<IWufiData> getWufiData(@NotNull File file, String projectName,
                                boolean ignoreDifferences) throws IOException, WufiException;

    /**
     * Try to create a list of {@link IWufiData} for different file types.
     *
     * @param file which should be read
     * @return list of data sets
     */
    @Nullable
    List<IWufiData> getWufiData(@NotNull File file) throws IOException, WufiException;

}
