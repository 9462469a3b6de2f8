/*
 * Keeps an in-memory registry of IWufiData entries plus a title-to-file map, and asks the injected
 * factory to load a file only when no registered entry already matches it. addFile and
 * addCaseFromFile first scan the registry and return every match. addFileForName records a name
 * before delegating to addFile. getDataForFile searches by data location, then through the name
 * map, and otherwise registers and returns a WufiNoFile placeholder. removeFile and clearFiles
 * close entries, except WufiNoFile instances, before dropping them.
 */
package de.syvalio.graph.main.core.data.uc;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.core.data.et.WufiNoFile;
import de.syvalio.graph.main.core.data.factory.IWufiDataFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManager implements IFileManager {

    private static final Logger logger = LoggerFactory.getLogger(FileManager.class);

    private final IWufiDataFactory factory;
    /**
     * Insertion order matters, because getDataForFile returns the first entry that matches.
     */
    private final List<IWufiData> files;
    /**
     * Title-to-file lookup used by getDataForFile; every path here uses putIfAbsent, so the first
     * mapping wins, except addFile(Map, boolean), which overwrites.
     */
    private final Map<String, File> namesToFiles;

    public FileManager(IWufiDataFactory factory) {
        this.factory = factory;
        this.files = new ArrayList<>();
        this.namesToFiles = new HashMap<>();
    }

    @Override
    public List<IWufiData> addFile(File file) throws WufiException, IOException {
        return this.addFile(file, null, false);
    }

    @Override
    public List<IWufiData> addFile(File file, String projectName, boolean ignoreDifferences) throws IOException, WufiException {
        List<IWufiData> data = new ArrayList<>();

        // If any registered entry matches, the factory is not called and all matches are returned.
        boolean found = false;
        for (IWufiData wufiData : this.files) {
            if (equalsDataLocation(wufiData, file)) {
                data.add(wufiData);
                found = true;
            }
        }

        if (!found) {
            // The factory may yield several entries for one file; each one's title is mapped to
            // its file unless that title is already known.
            List<IWufiData> wufiDatas = this.factory.getWufiData(file, projectName, ignoreDifferences);
            for (IWufiData wufiData : wufiDatas) {
                this.namesToFiles.putIfAbsent(wufiData.getDataLocation().getTitle(), wufiData.getFile());
            }
            data.addAll(wufiDatas);
            // found is false here, so data holds only the factory results and exactly those are
            // registered.
            this.files.addAll(data);
        }
        return data;
    }

    @Override
    public List<IWufiData> addCaseFromFile(String file, String name) throws IOException, WufiException {
        List<IWufiData> data = new ArrayList<>();

        boolean found = false;
        for (IWufiData wufiData : this.files) {
            // An entry matches only if both the file name and the case name are equal.
            if (Objects.equals(wufiData.getFileName(), file) && Objects.equals(wufiData.getName(), name)) {
                data.add(wufiData);
                found = true;
            }
        }

        if (!found) {
            // All factory results are returned to the caller, but only those whose name equals
            // name are registered, so asking for another case of the same file loads it again.
            data.addAll(this.factory.getWufiData(new File(file)));
            for (IWufiData iWufiData : data) {
                if (Objects.equals(iWufiData.getName(), name)) {
                    this.files.add(iWufiData);
                }
            }
        }
        return data;
    }

    @Override
    public void removeFile(IWufiData file) {
        // WufiNoFile placeholders are never closed, here or in clearFiles.
        if (!(file instanceof WufiNoFile)) {
            file.close();
        }
        // Removed by identity: a placeholder equals any data with the same materials.
        this.files.removeIf(data -> data == file);
    }

    @Override
    public List<IWufiData> getFiles() {
        // A read-only view that still reflects later additions and removals.
        return Collections.unmodifiableList(this.files);
    }

    @Override
    public void clearFiles() {
        for (IWufiData file : this.files) {
            if (!(file instanceof WufiNoFile)) {
                file.close();
            }
        }
        this.files.clear();
    }

    @Override
    public IWufiData addFile(Map<String, Object> data, boolean validCase) {
        IWufiData wData = new WufiNoFile(data, validCase);
        this.files.add(wData);
        this.namesToFiles.put(wData.getDataLocation().getTitle(), wData.getFile());
        return wData;
    }

    @Override
    public IWufiData getDataForFile(IDataLocation dataLocation, int caseNumber) {
        // First pass: exact equality of data locations.
        Optional<IWufiData> first = this.files.stream().filter(iWufiData -> Objects.equals(iWufiData.getDataLocation(), dataLocation)).findFirst();
        if (first.isPresent()) {
            return first.get();
        }

        // The second pass runs only if the location's title was registered through one of the
        // addFile variants.
        Optional<File> fileForName = this.getFileForName(dataLocation.getTitle());

        if (fileForName.isPresent()) {
            // For 1D data, caseNumber -1 matches any case of the same file.
            for (IWufiData data : this.files) {
                if (Objects.equals(data.getDataLocation(), dataLocation)) {
                    return data;
                } else if (data.is1D() && equalsDataLocation(data, dataLocation.getFile())
                        && (data.getCaseNumber() == caseNumber || caseNumber == -1)) {
                    return data;
                } else if (!data.is1D() && Objects.equals(fileForName.get().getName(), data.getDataLocation().getFileName())) {
                    return data;
                }
            }
        }

        // Nothing matched, so a placeholder for the requested file is registered and returned
        // instead of null.
        File resultFile = dataLocation.getFile();
        logger.warn("the file {} was not found. Creating a NoFile", resultFile);
        IWufiData wufiNoFile = new WufiNoFile(resultFile.getAbsolutePath(), resultFile);
        this.files.add(wufiNoFile);
        return wufiNoFile;
    }

    // 1D data below ../Appdata/Local also matches a file ending with the same path minus its first two parts
    private boolean equalsDataLocation(IWufiData data, File file) {
        // Example: ../Appdata/Local/x/y.csv has five name elements, so endPath is Local/x/y.csv;
        // with two or fewer elements, only the file name is compared.
        Path path = data.getFile().toPath();
        int nameCount = path.getNameCount();
        Path endPath;

        if (nameCount > 2) {
            endPath = path.subpath(2, nameCount);
        } else {
            endPath = path.getFileName();
        }

        // Exact File equality is checked first; the suffix rule applies only to 1D data under that
        // relative prefix.
        return Objects.equals(data.getFile(), file)
                || data.is1D() && path.startsWith("../Appdata/Local") && file.toPath().endsWith(endPath);
    }

    @Override
    public List<IWufiData> addFileForName(File resultFile, String name) throws IOException, WufiException {
        return this.addFileForName(resultFile, name, false);
    }

    @Override
    public List<IWufiData> addFileForName(@NotNull File resultFile, @Nullable String name, boolean ignoreDifferences) throws IOException, WufiException {
        // A null name falls back to the file name, e.g. results.csv.
        String safeName = Optional.ofNullable(name).orElse(resultFile.getName());
        // The name is recorded before loading, so the mapping exists even when addFile finds an
        // already registered entry.
        this.namesToFiles.putIfAbsent(safeName, resultFile);
        return this.addFile(resultFile, safeName, ignoreDifferences);
    }

    @Override
    public Optional<File> getFileForName(String name) {
        // An unknown name gives an empty Optional.
        return Optional.ofNullable(this.namesToFiles.get(name));
    }
}
