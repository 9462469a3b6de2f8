/*
 * Holds the identity of a result data set (name, path, data location, case number, materials and
 * grid) without reading any result data. It can be built from a file path alone, copied from
 * another IWufiData, or restored from a map of stored values; only the map form rebuilds materials
 * and the grid. Every method that would read results, dates or calculation options throws
 * UnsupportedOperationException with a translated message, and hasData reports false.
 */
package de.syvalio.graph.main.core.data.et;

import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IOptions;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.DataLocation;
import de.syvalio.graph.main.core.data.dt.Grid;
import de.syvalio.graph.main.core.data.dt.Material;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WufiNoFile extends WufiData implements IWufiData {

    private static final Logger logger = LoggerFactory.getLogger(WufiNoFile.class);

    private final IDataLocation dataLocation;

    private final String filePath;

    private final List<IMaterial> materials;

    private final IGrid grid;

    private final int caseNumber;

    private String name;

    private boolean is1D;

    /**
     * Leaves materials empty and grid null, so getGrid throws for objects built here. is1D still
     * has its default false when the data location is built, since nothing sets it in this
     * constructor.
     */
    public WufiNoFile(String fileName, File filePath) {
        super(filePath);
        name = fileName;
        this.filePath = filePath.getAbsolutePath();
        this.materials = Collections.emptyList();
        this.grid = null;
        this.caseNumber = caseNumber(filePath);
        this.dataLocation = new DataLocation(filePath, fileName, is1D, false);
    }

    public WufiNoFile(IWufiData copy) {
        super(copy.getFile());
        name = copy.getName();
        filePath = copy.getFileName();
        dataLocation = copy.getDataLocation();
        // A WufiNoFile source hands over its grid field directly because its getGrid throws when
        // that field is null; other sources go through getGrid.
        grid = copy instanceof WufiNoFile ? ((WufiNoFile) copy).grid : copy.getGrid();
        is1D = copy.is1D();
        caseNumber = copy.getCaseNumber();
        materials = copy.getMaterials();
    }

    /**
     * Expects the keys filePath, name, is1D, materials, layoutx, layouty and materialToGrid; a
     * missing is1D fails on unboxing. The case number is parsed from the file name only for 1D
     * data and is -1 otherwise.
     */
    public WufiNoFile(Map<String, Object> data, boolean validCase) {
        super(new File((String) data.get("filePath"))); //$NON-NLS-1$
        name = (String) data.get("name"); //$NON-NLS-1$
        filePath = (String) data.get("filePath"); //$NON-NLS-1$
        File resultFile = new File(filePath);
        is1D = (boolean) data.get("is1D"); //$NON-NLS-1$
        if (is1D) {
            caseNumber = caseNumber(resultFile);
        } else {
            caseNumber = -1;
        }
        this.dataLocation = new DataLocation(resultFile, this.name, this.is1D, validCase);
        // material
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> mats = (List<Map<String, Object>>) data.get("materials"); //$NON-NLS-1$
        materials = mats.stream().map(this::createMaterial) //
                .collect(Collectors.toList());
        @SuppressWarnings("unchecked")
        List<Float> layoutx = (List<Float>) data.get("layoutx"); //$NON-NLS-1$
        @SuppressWarnings("unchecked")
        List<Float> layouty = (List<Float>) data.get("layouty"); //$NON-NLS-1$
        // Grid cells take the material at the stored index, and a negative index leaves the cell
        // null: with materialToGrid {{0, -1}}, cell (0,0) gets the first material and (0,1) stays
        // empty. Rows and columns must fit inside the layout sizes.
        IMaterial[][] matToGrid = new IMaterial[layoutx.size()][layouty.size()];
        int[][] materialToGrid = (int[][]) data.get("materialToGrid"); //$NON-NLS-1$
        for (int i = 0; i < materialToGrid.length; i++) {
            int[] ints = materialToGrid[i];
            for (int j = 0; j < ints.length; j++) {
                int mat = ints[j];
                if (mat >= 0) {
                    matToGrid[i][j] = materials.get(mat);
                }
            }
        }
        grid = new Grid(layoutx, layouty, matToGrid, materials);
    }

    /**
     * Parses the text from the third character up to ".tmp" and adds one: a file named xy4.tmp
     * gives 5. Names without ".tmp" give -1, and non-numeric text throws NumberFormatException.
     */
    private int caseNumber(File resultFile) {
        String fileName = resultFile.getName();
        int endIndex = fileName.indexOf(".tmp"); //$NON-NLS-1$
        if (endIndex != -1) {
            return Integer.valueOf(fileName.substring(2, endIndex)) + 1;
        }
        return -1;
    }

    @Override
    public int getCaseNumber() {
        return caseNumber;
    }

    /**
     * Each key must be present with exactly the cast type: scalar values must be Float objects,
     * since casting an Object to float unboxes through Float and a Double would throw
     * ClassCastException.
     */
    private IMaterial createMaterial(Map<String, Object> data) {
        String name = (String) data.get("name"); //$NON-NLS-1$
        Color color = (Color) data.get("color"); //$NON-NLS-1$
        float rho = (float) data.get("rho"); //$NON-NLS-1$
        float w95 = (float) data.get("w95"); //$NON-NLS-1$
        float cap = (float) data.get("cap"); //$NON-NLS-1$
        float dlamx = (float) data.get("dlamx"); //$NON-NLS-1$
        float dlamy = (float) data.get("dlamy"); //$NON-NLS-1$
        float zulmd = (float) data.get("zulmd"); //$NON-NLS-1$
        float por = (float) data.get("por"); //$NON-NLS-1$
        float wf = (float) data.get("wf"); //$NON-NLS-1$
        float wmax = (float) data.get("wmax"); //$NON-NLS-1$
        float tetai = (float) data.get("tetai"); //$NON-NLS-1$
        float rhi = (float) data.get("rhi"); //$NON-NLS-1$
        float[][] bltabx = (float[][]) data.get("bltabx"); //$NON-NLS-1$
        float[][] bltaby = (float[][]) data.get("bltaby"); //$NON-NLS-1$
        float[][] bmytabx = (float[][]) data.get("bmytabx"); //$NON-NLS-1$
        float[][] bmytaby = (float[][]) data.get("bmytaby"); //$NON-NLS-1$
        float[][] sortab = (float[][]) data.get("sortab"); //$NON-NLS-1$
        float[][] fktabsx = (float[][]) data.get("fktabsx"); //$NON-NLS-1$
        float[][] fktabsy = (float[][]) data.get("fktabsy"); //$NON-NLS-1$
        float[][] fktabrx = (float[][]) data.get("fktabrx"); //$NON-NLS-1$
        float[][] fktabry = (float[][]) data.get("fktabry"); //$NON-NLS-1$
        return new Material(name, color, rho, w95, cap, dlamx, dlamy, zulmd, por, wf, wmax, tetai, rhi, bltabx, bltaby,
                bmytabx, bmytaby, sortab, fktabsx, fktabsy, fktabrx, fktabry);
    }

    @Override
    public IOptions getOptions() {
        throw new UnsupportedOperationException(Translator.translate("data.error.noresultfile"));
    }

    @Override
    public ICalculationInformation getCalcInfo() {
        throw new UnsupportedOperationException(Translator.translate("data.error.noresultfile"));
    }

    /**
     * Reads the fields directly rather than through getGrid, so hashing works even when the grid
     * is null.
     */
    @Override
    public int hashCode() {
        return Objects.hash(materials, grid, dataLocation);
    }

    @Override
    @Nullable
    public IGrid getGrid() {
        // Only the file-path constructor leaves grid null.
        if (grid == null) {
            throw new UnsupportedOperationException(Translator.translate("data.error.noresultfile"));
        }
        return grid;
    }

    @Override
    public List<IMaterial> getMaterials() {
        return materials;
    }

    @Override
    public ICalculationResult getCalculationResults(IResults resultOption, Set<Selection> positions, Date startDate,
                                                    Date endDate) {
        throw new UnsupportedOperationException(Translator.translate("data.error.noresultfile"));
    }

    /**
     * Throws before the inherited step lookup and option check can run.
     */
    @Override
    public Date getResultElements(IResults resultType, long step, Selection position, Map<IResults, float[][]> result)
            throws IOException {
        throw new UnsupportedOperationException(Translator.translate("data.error.noresultfile"));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getFileName() {
        return filePath;
    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    public Date getNextDate(Date current) {
        throw new UnsupportedOperationException(Translator.translate("data.error.noresultfile"));
    }

    @Override
    protected long getPositionForStep(long step) {
        throw new UnsupportedOperationException(Translator.translate("data.error.noresultfile"));
    }

    @Override
    protected Date getDateForPosition(long position) throws IOException {
        throw new UnsupportedOperationException(Translator.translate("data.error.noresultfile"));
    }

    @Override
    protected float[][] readResults(IResults resultType, long pos, Selection position) throws IOException {
        throw new UnsupportedOperationException(Translator.translate("data.error.noresultfile"));
    }

    /**
     * Reached from the inherited close after the closed flag is set and the empty core map is
     * cleared, so the first close throws and later calls return at the flag check.
     */
    @Override
    protected void closeData() {
        throw new UnsupportedOperationException(Translator.translate("data.error.noresultfile"));
    }

    @Override
    public boolean is1D() {
        return is1D;
    }

    @Override
    public IDataLocation getDataLocation() {
        return dataLocation;
    }

    /**
     * Compares materials only, so any IWufiData with an equal material list counts as equal
     * regardless of grid or location.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof IWufiData))
            return false;
        IWufiData that = (IWufiData) o;
        if (!Objects.equals(this.getMaterials(), that.getMaterials())) {
            return false;
        }
        return true;
    }

}
