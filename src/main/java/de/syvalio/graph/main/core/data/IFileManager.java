/*
 * Registry of loaded data files. Files can be added from disk, by case, under a chosen name, or
 * from an HDF root map. Each add returns the resulting IWufiData entries, which can later be
 * listed, removed one at a time or cleared together. Lookups return data for a location and
 * number, or an Optional file by name.
 */
package de.syvalio.graph.main.core.data;

import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.core.data.et.WufiException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface IFileManager {

    List<IWufiData> addFile(File file) throws IOException, WufiException;

    List<IWufiData> addFile(File file, String fileName, boolean overwrite) throws IOException, WufiException;

    List<IWufiData> addCaseFromFile(String filePath, String outFileName) throws IOException, WufiException;

    IWufiData addFile(Map<String, Object> hdfRoot, boolean hdfFile);

    void removeFile(IWufiData data);

    List<IWufiData> getFiles();

    void clearFiles();

    IWufiData getDataForFile(IDataLocation file, int number) throws WufiException;

    List<IWufiData> addFileForName(File file, String fileName) throws IOException, WufiException;

    List<IWufiData> addFileForName(File file, String outFileName, boolean overwrite) throws IOException, WufiException;

    Optional<File> getFileForName(String name);
}
