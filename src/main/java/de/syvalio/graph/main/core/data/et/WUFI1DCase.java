package de.syvalio.graph.main.core.data.et;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IMonitor;
import de.syvalio.graph.main.core.data.IOptions;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.CoreParameter;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.main.core.data.dt.CalculationInformation;
import de.syvalio.graph.main.core.data.dt.CalculationResult;
import de.syvalio.graph.main.core.data.dt.DataLocation;
import de.syvalio.graph.main.core.data.dt.Grid;
import de.syvalio.graph.main.core.data.dt.Material;
import de.syvalio.graph.main.core.data.dt.MinMaxInformation;
import de.syvalio.graph.main.core.data.dt.Monitor;
import de.syvalio.graph.main.core.data.dt.primitives.MinMax;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.dt.primitives.Utils;
import de.syvalio.graph.main.core.data.factory.MaterialFactory;
import de.syvalio.graph.main.core.data.factory.UnitConverter;
import de.syvalio.graph.main.core.data.file.IDataInput;
import de.syvalio.graph.main.core.data.file.LEDataInput;
import de.syvalio.graph.plugins.general.gridselection.core.et.ResultType;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.CharacteristicsType;
import de.syvalio.types.wufi1d.LayerType;
import de.syvalio.types.wufi1d.LayersType;
import de.syvalio.types.wufi1d.MaterialType;
import de.syvalio.types.wufi1d.MonitorPositionType;
import de.syvalio.types.wufi1d.MonitorPositionsType;
import de.syvalio.types.wufi1d.ScalarType;
import de.syvalio.unit.Dimension;
import de.syvalio.util.FindPath;
import de.syvalio.util.WufiCalendar;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a single case from a WUFI 1D calculation.
 *
 */
public class WUFI1DCase extends WufiData implements IWufiData {
    public static final long OFFSET_WC = 68; //offset for moisture content
    public static final long OFFSET_RH = 72; //offset for relative hum al 4.
    public static final long OFFSET_TE = 64; //offset for vapour pressure (al 3 humidty)
    public static final int START_OFFSET = 12;
    public static final int SCALAR_OFFSET = 8;
    public static final int FILE_HEADER_LENGTH = 544;
    public static final int VERSION_OFFSET = 34;
    public static final int HEADER_LENGTH = 39;
    public static final int LEFT_BOUNDARY_OFFSET = -16; //only vor al 3 vapour pressure and al 4 relative humidity
    public static final int RIGHT_BOUNDARY_OFFSET = -12; //only vor al 3 vapour pressure and al 4 relative humidity
    private static final Logger logger = LoggerFactory.getLogger(WUFI1DCase.class);
    private static final long SECONDS_PER_HOUR = 3600,
                              UNIX_DATE_DELTA = 25569;
    private static final NumberFormat NUMBER_FORMAT = new DecimalScientificFormat();
    private final int caseNumber;
    private final CharacteristicsType characteristics;
    private final IDataLocation dataLocation;
    private final boolean ignoreIntegrity;
    @NotNull
    private String fileName;
    @NotNull
    private String name;
    @NotNull
    private final IDataInput di;
    private final String caseName;
    private IGrid grid;
    private final long dataPosition;
    private final long fDataBlockSize;
    private Map<IResults, Long> offset;
    private final int ni;
    private List<IMaterial> materials;
    private int nks;
    private final ICalculationInformation calcInfo;
    private File resultFile;
    private boolean hasData;
    @NotNull
    private final String comment;
    @NotNull
    private final ResultStatistic resultStatistic;
    @NotNull
    private final Map<Long, Date> position2DateMap;

    /**
     * Instantiates the class: <br>
     * initialises all objects<br>
     * retrieves materials from header<br>
     * retrieves calculation information from header<br>
     *
     * @param folder     the folder containing the project
     * @param resultFile the main result file
     * @param unit       the system unit
     * @param caseType   a case type
     * @param ignoreIntegrity whether to skip the integrity check of the layers
     * @throws IOException if there is an IO error
     * @throws Wufi1DException.IntegrityException in case a component with different properties but same name was detected
     */
    public WUFI1DCase(@Nullable Path folder, @NotNull File resultFile, SystemUnits unit, CaseType caseType,
                      CharacteristicsType characteristics, boolean fromWUFI, boolean ignoreIntegrity)
            throws IOException, Wufi1DException.IntegrityException {
        super(resultFile);

        caseNumber = caseType.getIndex();
        this.characteristics = characteristics;
        this.ignoreIntegrity = ignoreIntegrity;
        String caseName = caseType.getName();
        // A missing or empty case name is replaced by "#" and the case number, as used in
        // getCaseNames and compareTo.
        if (caseName == null || caseName.isEmpty()) {
            this.caseName = "#" + caseNumber;
        } else {
            this.caseName = caseName;
        }

        comment = caseType.getComment();
        resultStatistic = new ResultStatistic(caseType.getResultStatistic());

        fileName = resultFile.getName();
        name = "C" + caseNumber + ": " + caseName + " - " + resultFile.getName();
        dataLocation = new DataLocation(resultFile, fileName, name, is1D(), !ignoreIntegrity);

        if (folder != null) {
            if (fromWUFI) {
                this.resultFile = resultFile;
            } else {
                // Case numbers are 1-based and temporary file names are 0-based, so case 1 reads
                // F_0.tmp.
                this.resultFile = folder.resolve("F_" + (caseNumber - 1) + ".tmp").toFile();
            }
        } else { // open from ASCII file, search for temporary file
            final File file = resultFile;
            File subFolder = FindPath.getWufiGraphPath().resolve(file.getName()).toFile();
            this.resultFile = new File(subFolder, "F_" + (caseNumber - 1) + ".tmp");
            // If no temporary file exists, the file itself is read as the result file. This
            // applies when it lies under the graph path or is named as an extracted result file.
            if (!this.resultFile.exists() && (file.toPath().startsWith(FindPath.getWufiGraphPath()) || WUFI1D.isExtractedResultFile(file.getName()))) {
                this.resultFile = file; // handle old WUFI 1D Graph WTI files
            }
            logger.info("using result file {} without a folder.", this.resultFile);
        }
        di = new LEDataInput(this.resultFile.getPath());
        try {
        hasData = true;

        long fileLength = this.resultFile.length();
        String header = di.readPascalString(HEADER_LENGTH);
        header.substring(VERSION_OFFSET);
        di.readInt(); //different input
        di.readLong();   //result option for rh
        di.readLong();   //result option for Vapour pressure (al 3 humidty)
        di.readLong();   //result option for moisture content
        di.readShort(); //finite volume method airtight (with windbarrier)
        di.readShort(); //use isothermal heat vapour diffusion coefficient
        di.readCharString(255);
        di.readCharString(255);
        di.readByte();
        di.readByte();
        int TK = di.readByte();   //number of elements
        ni = (int) di.readLong(); //number of nodes -1
        // This rejects ni < 1 and a node count whose 8 bytes per node would not fit into the rest
        // of the file. It runs before any array of length ni - 1 is allocated.
        checkSize(di, ni - 1L, 8L);
        // Used below to skip 6 * (ni + 1) floats. With ni = 11 that is 72 floats, or 288 bytes.
        long i6 = 6L * (ni + 1);
        // This must run before the flags are read, because it consumes the grid coordinates,
        // material classes and material records that come first. It also sets nks, grid and
        // materials.
        getGridAndMaterials(di, ni, TK, caseType.getComponent().getLayers(), ignoreIntegrity, unit);
        EnumMap<CoreParameter, Boolean> parameter = new EnumMap<>(CoreParameter.class);
        parameter.put(CoreParameter.heat, di.readBoolean());  //can be calculated
        di.readBoolean(); //borderOutHeatVapour
        parameter.put(CoreParameter.cap, di.readBoolean());  //can be calculated
        parameter.put(CoreParameter.exact, di.readBoolean()); //exact calculation was performed
        parameter.put(CoreParameter.conv, di.readBoolean());  //convergent calculation
        di.readBoolean(); //in1DSideMode: 2d on
        parameter.put(CoreParameter.heatOfVap, di.readBoolean());  //dY enthalphy of vaporzation
        parameter.put(CoreParameter.heatOfFus, di.readBoolean());  //dY enthalphy of fusion
        // Skips six doubles plus 8 bytes, 56 bytes in total.
        di.seek(di.position() + 6 * 8 + 8);
        di.readInt();
        float[] te = new float[ni - 1]; //nodal temperatures
        for (int i = 0; i < ni - 1; i++) {
            te[i] = di.readFloat();
        }
        float[] fi = new float[ni - 1]; //relative humidity
        for (int i = 0; i < ni - 1; i++) {
            fi[i] = di.readFloat();
        }
        float TeMin,
                TeMax,
                UMin,
                UMax,
                FiMin,
                FiMax,
                HeatFluxMax,
                FiFluxMax;
        TeMin = (float) di.readDouble();
        TeMax = (float) di.readDouble();
        UMin = (float) di.readDouble();
        UMax = (float) di.readDouble();
        FiMin = (float) di.readDouble();
        FiMax = (float) di.readDouble();
        HeatFluxMax = (float) di.readDouble(); //heat flue max.
        FiFluxMax = (float) di.readDouble(); //vapour flux max .
        MinMaxInformation minMaxInfo = new MinMaxInformation(new MinMax(UMin, UMax),
                                                             new MinMax(FiMin, FiMax),
                                                             new MinMax(TeMin, TeMax),
                                                                            null, null, null, null, null);
        di.readLong();
        di.seek(di.position() + i6 * 4);
        // The stored value is one hour short, hence + 1. A stored 8759 gives 8760 hours, so the
        // end date is 365 days after the start.
        double calcTime = di.readDouble() + 1; //calculation time
        double unixStartTime = di.readDouble();
        Date startDate = Utils.getWufiDate(unixToDate(unixStartTime));
        Calendar cal = new WufiCalendar();
        cal.setTimeInMillis((long) (startDate.getTime() + calcTime * 1000 * SECONDS_PER_HOUR));
        Date endDate = cal.getTime();
        // These two dates are read only to advance the position to the first step block.
        unixToDate(di.readDouble());
        unixToDate(di.readDouble());

        // The result options are fixed here and not taken from the three option longs read from
        // the header. Only the one-array results get read offsets. The two-array results have none
        // and must not reach readResults.
        Map<IResults, Boolean> resultOptions = new HashMap<>(16);
        resultOptions.put(OneArrayResults.ksWC, true);        //UOf
        resultOptions.put(OneArrayResults.ksWCMass, true);    //UOf
        resultOptions.put(OneArrayResults.ksWCMassWTA, true); //UOf
        resultOptions.put(OneArrayResults.ksWCVol, true);     //UOf
        resultOptions.put(OneArrayResults.ksWCPerArea, true); //UOf
        resultOptions.put(OneArrayResults.ksRH, true);        //ROf relative humidity
        resultOptions.put(OneArrayResults.ksTeta, true);      //SOf vapour pressure
        resultOptions.put(OneArrayResults.ksPd, true);        //rel humidity to output as vapour pressure
        resultOptions.put(TwoArrayResults.kvFluK, false);      //UOf, is not available in WUFI 1d
        resultOptions.put(TwoArrayResults.kvFluD, false);      //UOf, is not available in WUFI 1d
        resultOptions.put(TwoArrayResults.kvFluT, false);      //ROf, is not available in WUFI 1d
        resultOptions.put(TwoArrayResults.kvFluH, false);      //ROf, is not available in WUFI 1d
        resultOptions.put(TwoArrayResults.kvVXY, false);       //airtight

        // abspeichern
        offset = new HashMap<>(16);
        // Offsets are measured from the start of a step block. 64 skips the info block to the
        // temperature float, 68 is water content and 72 is relative humidity, each inside the
        // 12-byte node record.
        if (resultOptions.get(OneArrayResults.ksWC)) {
            offset.put(OneArrayResults.ksWC, OFFSET_WC);
        }
        if (resultOptions.get(OneArrayResults.ksWCMass)) {
            offset.put(OneArrayResults.ksWCMass, OFFSET_WC);
        }
        if (resultOptions.get(OneArrayResults.ksWCVol)) {
            offset.put(OneArrayResults.ksWCVol, OFFSET_WC);
        }
        if (resultOptions.get(OneArrayResults.ksWCPerArea)) {
            offset.put(OneArrayResults.ksWCPerArea, OFFSET_WC);
        }
        if (resultOptions.get(OneArrayResults.ksRH)) {
            offset.put(OneArrayResults.ksRH, OFFSET_RH);
        }
        if (resultOptions.get(OneArrayResults.ksTeta)) {
            offset.put(OneArrayResults.ksTeta, OFFSET_TE);
        }
        if (resultOptions.get(OneArrayResults.ksPd)) {
            offset.put(OneArrayResults.ksPd, OFFSET_TE);
        }
        if (resultOptions.get(OneArrayResults.ksWCMassWTA)) {
            offset.put(OneArrayResults.ksWCMassWTA, OFFSET_TE);
        }
        // One step block holds 64 bytes of step info, then three floats per interior node (ni - 1
        // of them), then two floats for each of nks + 1 entries. With ni = 11 and nks = 2 that is
        // 64 + 120 + 24 = 208 bytes. nks is only known after getGridAndMaterials, so this must
        // stay below that call.
        long fFieldSize = (ni - 1L) * 3 * 4;
        long fFluxSize = (nks + 1L) * 2 * 4;
        long vcdbInfoSize = 64;
        fDataBlockSize = vcdbInfoSize + fFieldSize + fFluxSize;
        // Everything after this position is treated as equal-sized step blocks.
        dataPosition = di.position();
        // Integer division drops a trailing partial block, and the one byte reserved at the end is
        // never treated as step data. With ni = 11 and nks = 2 a block is 208 bytes, so 2080 bytes
        // after dataPosition give 9 steps.
        stepCount = (int) ((fileLength - 1 - dataPosition) / fDataBlockSize);
        position2DateMap = new HashMap<>(stepCount);
        calcInfo = new CalculationInformation(startDate, endDate, null, resultOptions, parameter, minMaxInfo);
        } catch (Exception e) {
            try {
                di.close();
            } catch (IOException closeException) {
                e.addSuppressed(closeException);
            }
            throw e;
        }
    }

    /**
     * converts a day based date value to java date
     *
     * @param dtime double value, number of days starting 30/12/1899 0:00
     * @return java date
     */
    public static Date unixToDate(double dtime) {
        // The day count is shifted by UNIX_DATE_DELTA days and scaled to milliseconds. An input of
        // 25569.5 gives 43,200,000 ms, that is 12 hours after the Java epoch.
        return new Date((long) ((double) (dtime - UNIX_DATE_DELTA) * 86_400_000.));
    }

    /**
     * Read grid information (one dimensional).<br>
     * position and subdivisions, materials the properties of the materials
     *
     * @param di          the data input
     * @param unit        the system unit
     * @param ni          number of nodes -1
     * @param nElements   number of materials
     * @param layersType   layers
     * @param ignoreIntegrity   whether to skip the integrity check of the layers
     * @throws IOException if there is an IO error
     * @throws Wufi1DException.IntegrityException  in case a component with different properties but same name was detected
     */
    private void getGridAndMaterials(IDataInput di, int ni, int nElements,
                                     LayersType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>> layersType,
                                     boolean ignoreIntegrity, SystemUnits unit) throws IOException, Wufi1DException.IntegrityException {

        //X-Achse
        List<Float> gridX = new ArrayList<>(ni +1);
        gridX.add(0f);
        float val = 0f;
        for (int i = 0; i < ni - 1; i++) { // first part of x-coordinates x0 - xn-n
            val = di.readFloat();
            gridX.add(val);
        }
        // gridX ends up with ni + 1 entries: 0, the ni - 1 coordinates from the file, and a
        // closing node 0.1 beyond the last one. With ni = 4 the list is [0, x1, x2, x3, x3 + 0.1],
        // and index 3 then becomes (x2 + x3) / 2.
        gridX.add(val + 0.1f); // last, n+1th node, 0.1 m thicker than n-th node
        float t1 = gridX.get(ni - 1);
        float t2 = gridX.get(ni - 2);
        float thickness = 0.5f * (t1 + t2);       //average value of the
        gridX.set(ni - 1, thickness);        //last two entries
        //Y-Axis
        List<Float> gridY = new ArrayList<>(3);
        gridY.add(0f);
        gridY.add(val / 4);
        gridY.add(val / 2);
        int[] material_class = new int[ni - 1]; //material allocation to each segment
        for (int i = 0; i < ni - 1; i++) {
            material_class[i] = di.readInt();
        }
        nks = di.readInt();
        materials = new ArrayList<>(nElements);
        List<LayerType<ScalarType, MaterialType<ScalarType>>> layers = layersType.getLayer();
        // Material names are taken from the layer at the same index, so nks may not exceed the
        // number of layers. Zero materials is accepted.
        if (nks < 0 || nks > layers.size()) {
            throw new IOException("Invalid number of materials " + nks + " in result file " + resultFile);
        }
        for (int i = 0; i < nks; i++) {
            materials.add(readMaterial(di, layers.get(i).getMaterial().getName(), unit));
        }
        IMaterial[][] gridElements = new IMaterial[ni + 1][3];
        for (int i = 0; i < ni - 1; i++) { //segments get material
            // Material indices in the file are 1-based. Segment i is stored in row i + 1, column
            // 1, so rows 0 and ni, and columns 0 and 2, stay null.
            int materialIndex = material_class[i] - 1;
            if (materialIndex < 0 || materialIndex >= materials.size()) {
                throw new IOException("Invalid material index " + material_class[i] + " in result file " + resultFile);
            }
            IMaterial iMaterial = materials.get(materialIndex);
            gridElements[i + 1][1] = iMaterial;
        }
        // set up monitor positions
        List<List<IMonitor>> monitorPositions = new ArrayList<>(materials.size());
        if (!ignoreIntegrity) {
            checkIntegrity(gridX, layers, unit);
        }
        for (int i = 0; i < materials.size(); i++) {
            IMaterial material = materials.get(i);
            LayerType<ScalarType, MaterialType<ScalarType>> layerType = layers.get(i);
            MonitorPositionsType monPos = layerType.getMonitorPositions();
            List<IMonitor> monitors = new ArrayList<>();
            if (monPos.getCount() > 0) {
                for (MonitorPositionType<ScalarType> monitorPosition : monPos.getMonitorPosition()) {
                    String depthString = monitorPosition.getScalars().getScalar().get(0).getData();
                    // A monitor whose depth cannot be parsed is logged and skipped, and the layer
                    // keeps its other monitors.
                    try {
                        double parse = NUMBER_FORMAT.parse(depthString).doubleValue();
                        monitors.add(new Monitor(material.getName(), monitorPosition.getElementID(), parse));
                    } catch (ParseException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
            monitorPositions.add(monitors);
        }
        grid = new Grid(gridX, gridY, gridElements, materials, monitorPositions);
    }

    /**
     * throws exception if the layers of the case do not match
     * @param gridX the x grid nodes
     * @param layers the layer type
     */
    private void checkIntegrity(List<Float> gridX,
                                List<LayerType<ScalarType, MaterialType<ScalarType>>> layers, SystemUnits unit) throws Wufi1DException.IntegrityException {
        // This reads the averaged entry set in getGridAndMaterials (index ni - 1), not the last
        // coordinate from the file. That averaged value is what is compared with the summed layer
        // thicknesses.
        float gridThickness = gridX.get(gridX.size() - 2);
        // Layer i is compared with material i, so the counts must match before the loop.
        if (layers.size() != materials.size()) {
            throw new Wufi1DException.IntegrityException(
                    String.format(Translator.translateHtml("maingraphic.warning.components.differ"),
                                  Translator.translate("maingraphic.warning.components.layers",
                                                       materials.size(), layers.size())));
        }
        BigDecimal layerThickness = new BigDecimal("0.0");
        DecimalScientificFormat dsf = new DecimalScientificFormat();
        UnitConverter thicknessConverter = v -> new Dimension(v, unit);
        for (int i = 0; i < layers.size(); i++) {
            LayerType<ScalarType, MaterialType<ScalarType>> layerType = layers.get(i);
            Material tempMaterial = MaterialFactory.of(layerType.getMaterial(), unit);
            Optional<String> result = materials.get(i).getMaterialDataDifference(tempMaterial);
            String thicknessData = layerType.getScalars().getScalar().get(0).getData();
            try {
                // This parse only validates the text. An unparsable thickness is logged and left
                // out of the sum, which then usually fails the thickness check below. An empty
                // thickness counts as zero.
                dsf.parse(thicknessData);
                layerThickness = layerThickness.add(thicknessData.isEmpty() ? BigDecimal.ZERO : new BigDecimal(thicknessConverter.convert(thicknessData).getValue(SystemUnits.SI).toString()));
            } catch (ParseException e) {
                logger.warn(e.getMessage(), e);
            }

            // The thickness is added before the material comparison, so the first layer whose
            // material differs aborts the check.
            if (result.isPresent()) {
                String difference = result.get();
                throw new Wufi1DException.IntegrityException(
                        String.format(Translator.translateHtml("maingraphic.warning.components.differ"),
                                      Translator.translate("maingraphic.warning.components.materialData",
                                                           difference, materials.get(i).getName(), difference, tempMaterial.getName())));
            }
        }

        // new BigDecimal(float) keeps the exact binary value, so both sides are rounded to 4
        // decimals before comparing. A grid thickness of 0.30000001192 thus matches layers of 0.1
        // and 0.2.
        BigDecimal t1 = new BigDecimal(gridThickness);
        if (t1.setScale(4, RoundingMode.HALF_UP).compareTo(layerThickness.setScale(4, RoundingMode.HALF_UP)) != 0) {
            throw new Wufi1DException.IntegrityException(
                    String.format(Translator.translateHtml("maingraphic.warning.components.differ"),
                                  String.format(Translator.translate("maingraphic.warning.components.thickness"), gridThickness, layerThickness.floatValue())));
        }

    }

    /**
     * Reads material table for 1D
     *
     * @param ax the first dimension of the table
     * @param ay the second dimension of the table
     * @param di the data input
     * @return the table matrix
     * @throws IOException if there is an IO error
     */
    private float[][] getMaterialTable(int ax, int ay, IDataInput di) throws IOException {
        // Rejects a negative row count, or a table whose ax * ay floats would not fit into the
        // rest of the file, before the array is allocated.
        checkSize(di, ax, 4L * ay);
        float[][] result = new float[ax][ay];
        for (int j = 0; j < ax; j++) {
            for (int k = 0; k < ay; k++) {
                result[j][k] = di.readFloat();
            }
        }
        return result;
    }

    /**
     * Ensures that a count read from the result file is not negative and that
     * its entries fit into the remaining part of the file.
     *
     * @param di           the data input
     * @param count        the number of entries
     * @param bytesPerItem the size of one entry in bytes
     * @throws IOException if the count does not fit into the file
     */
    private void checkSize(IDataInput di, long count, long bytesPerItem) throws IOException {
        // count is a long, so an int count from the file times a small entry size cannot overflow
        // here. The bound is the number of bytes left after the current position.
        if (count < 0 || count * bytesPerItem > resultFile.length() - di.position()) {
            throw new IOException("Invalid size " + count + " in result file " + resultFile);
        }
    }

    /**
     * reads material properties
     *
     * @param di the data input
     * @return the material
     * @throws IOException if there is an IO error
     */
    private IMaterial readMaterial(IDataInput di, String name, SystemUnits unit) throws IOException {
        int name_length = di.readInt();
        // The name stored in the file is skipped, and the layer name passed in is used instead.
        di.skipBytes(name_length);
        int[] rgb = new int[4];
        // Four colour bytes are consumed to stay aligned, but the fourth is not used.
        for (int j = 0; j <= 3; j++) {
            rgb[j] = di.readUnsignedByte();
        }

        Color color = new Color(rgb[0], rgb[1], rgb[2]);
        float rho = di.readFloat();           //density
        float por = di.readFloat();           //porosity
        // The maximum water content is 1000 times the porosity, so a porosity of 0.15 gives 150.
        float wmax = 1000.F * por;            //max. water content
        float cap = di.readFloat();
        float wf = di.readFloat();
        int nsor = di.readInt();
        // The tables must be read in this exact order, each preceded by its row count, because the
        // file has no markers between them.
        float[][] sortab = getMaterialTable(nsor, 3, di);
        int[] nfk = new int[2];
        nfk[0] = di.readInt();
        float[][] fktabs = getMaterialTable(nfk[0], 2, di); //water permeability
        nfk[1] = di.readInt();
        float[][] fktabr = getMaterialTable(nfk[1], 2, di);
        int nla = di.readInt();
        float[][] alatab = getMaterialTable(nla, 2, di);
        int nmy = di.readInt();
        float[][] amytab = getMaterialTable(nmy, 2, di);
        float[][] bltaby = null;
        float[][] bmytaby = null;
        float[][] fktabsy = null;
        float[][] fktabry = null;
        return new Material(name, color, unit, rho, Float.NaN, cap, 0f, 0f, Float.NaN, por, wf, wmax,
                Float.NaN, Float.NaN, alatab, bltaby, amytab, bmytaby, sortab, fktabs, fktabsy, fktabr, fktabry);
    }

    @Override
    public IOptions getOptions() {
        return null;
    }

    @Override
    @NotNull
    public ResultStatistic getResultStatistic() {
        return resultStatistic;
    }

    @Override
    @NotNull
    public CharacteristicsType getCharacteristics() {
        return characteristics;
    }

    @Override
    public boolean ignoreIntegrity() {
        return ignoreIntegrity;
    }

    /**
     * The comment entered within the wti.
     * @return           a comment
     */
    @Override
    @NotNull
    public String getComment() {
        return comment;
    }

    /**
     * returns every calculation information
     *
     * @return calculation information
     */
    @Override
    public ICalculationInformation getCalcInfo() {
        return calcInfo;
    }

    /**
     * returns the grid information
     *
     * @return grid information
     */
    @Override
    public IGrid getGrid() {
        return grid;
    }

    /**
     * returns the materials of the project
     *
     * @return material list
     */
    @Override
    public List<IMaterial> getMaterials() {
        return materials;
    }

    /**
     * Returns the calculation result data for the given results, position and time interval.
     *
     * @param resultOption the results which should be picked
     * @param positions    the selected positions
     * @param startTime    the start time for the calculation
     * @param endTime      the end time for the calculation
     * @return collected data
     */
    @Override
    public ICalculationResult getCalculationResults(IResults resultOption, Set<Selection> positions, Date startTime,
                                                    Date endTime) {
        Date[] res1 = new Date[1];
        Date[] res2 = new Date[1];
        // getStepForDate stores the date of the matching step in the one-element array, and that
        // date is passed on in place of the requested time.
        int startStep = getStepForDate(startTime, res1);
        int endStep = getStepForDate(endTime, res2);
        return new CalculationResult(this, resultOption, res1[0], res2[0], startStep, endStep,
                                     positions);
    }

    /**
     * returns the material at the given x position; the y position is ignored
     *
     * @param xPosition the x position
     * @param yPosition the y position
     */
    @Override
    public IMaterial getMaterial(int xPosition, int yPosition) {
        // A 1D grid stores materials only in column 1, so the y position is ignored.
        return grid.getGridElement(xPosition, 1).getMaterial();
    }

    /**
     * returns the position for the step
     *
     * @param step the step
     * @return the position
     */
    @Override
    protected long getPositionForStep(long step) {
        return dataPosition + fDataBlockSize * step;
    }

    /**
     * returns the date for a position, reading it from file, if necessary
     *
     * @param pos the position
     * @return the date of the position
     * @throws IOException if there is an IO error
     */
    @Override
    protected Date getDateForPosition(long pos) throws IOException {
        // Dates are cached per position. Only the first read of a step block touches the file.
        Date date = position2DateMap.get(pos);
        if (date == null) {
            double endSeconds;
            synchronized (di) {
                di.seek(pos);
                // The first float of a step block is the elapsed time in hours, so 1.5 gives 5400
                // seconds after the start date.
                endSeconds = di.readFloat() * (double) SECONDS_PER_HOUR;
            }
            date = new Date(calcInfo.getStartDate().getTime() + Utils.getDate(endSeconds));
            position2DateMap.put(pos, date);
        }
        return date;
    }

    /**
     * returns the results for this data.
     *
     * @param pos  the postion
     * @return results
     * @throws IOException if there is an IO error
     */
    @Override
    protected float[][] readResults(IResults resultType, long pos, Selection position) throws IOException {
        long pos2 = pos + offset.get(resultType);
        int start;
        int xStart = position.getXstart();
        int xLength = position.getXLength();
        int yLength = position.getYLength();
        float[][] customResults = new float[xLength][yLength];
        // offset of the first value depends on the result type and whether a boundary node is read
        if ((resultType == OneArrayResults.ksTeta || resultType == OneArrayResults.ksRH)) { // tricky boundaries
            if (xStart == 0) {                             //handle vapour pressure and rel humidity
                start = LEFT_BOUNDARY_OFFSET;              //only vor al 3 vapour pressure and al 4 rel humidity instead of 12
            } else if (xStart == grid.getSizeX() - 1) {
                start = RIGHT_BOUNDARY_OFFSET;             // instead of 12
            } else {
                start = (xStart - 1) * START_OFFSET;
            }
        } else {
            if (xStart == 0) {                             //handle other measures
                start = 0;
            } else if (xStart == grid.getSizeX() - 1) {
                // The last grid node has no stored value of its own, so other results repeat the
                // value of the last interior node.
                start = (xStart - 2) * START_OFFSET;
            } else {
                start = (xStart - 1) * START_OFFSET;
            }
        }
        // The seek and the reads must not interleave with other readers of the shared input, so
        // both happen under the same lock. Only column 0 of each row is filled, and the other
        // yLength columns stay zero.
        synchronized (di) {
            di.seek(pos2 + start);                            //Init Position
            for (int i = 0; i < xLength; i++) {              //start at left, going right
                customResults[i][0] = di.readFloat();         //read first float entry at actual position -> customResults
                // Per node, temperature, water content and humidity are stored one after another
                // as three floats. Reading one float and skipping 8 bytes gives the 12-byte stride
                // that START_OFFSET uses.
                di.seek(di.position() + SCALAR_OFFSET);       //increment the actual position with 8
            }
        }
        // For ksPd the loop above read temperatures, because ksPd maps to OFFSET_TE. The humidity
        // values are then read by a second call for the same selection, and both are combined.
        if (resultType == OneArrayResults.ksPd) {             //in case we want to calculate the vapour pressure
            return calculateVapourPressure(readResults(OneArrayResults.ksRH, pos, position), customResults);
        }
        return customResults;
    }


    /**
     * returns case number
     *
     * @return  the case number
     */
    @Override
    public int getCaseNumber() {
        return caseNumber;
    }

    /**
     * returns the name of this case
     *
     * @return the name
     */
    @NotNull
    @Override
    public String getName() {
        return name;
    }

    /**
     * set the name for this case
     *
     * @param name the name which is used for this case
     */
    @Override
    public void setName(@NotNull String name) {
        this.name = name;
    }

    /**
     * Returns the name of the data file or wti file.
     *
     * @return the file name
     */
    @NotNull
    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Tests if the data for this case exists.
     *
     * @return true if the data is still available
     */
    @Override
    public boolean hasData() {
        return hasData;
    }

    /**
     * Returns the next data date for the given date.
     *
     * @param current the current date
     * @return next data date, or null, if there is no next date.
     */
    @Override
    public Date getNextDate(Date current) {
        Date[] d = new Date[1];
        int step = getStepForDate(current, d);
        long pos = getPositionForStep(step + 1);
        // Any IOException from reading the next step ends the sequence, and null is returned.
        try {
            return getDateForPosition(pos);
        } catch (IOException ignored) {
        }
        return null;
    }

    @Override
    protected void closeData() {
        position2DateMap.clear();
        // If close throws an IOException, it is swallowed, hasData stays true and nothing is
        // deleted.
        try {
            di.close();
            hasData = false;
            Path path = resultFile.toPath();
            // Files under the private user path are always deleted. Elsewhere a file is deleted
            // only when a sibling ".deleteOnExit" marker exists, and the folder is removed only
            // once it is empty.
            if (path.startsWith(FindPath.getPrivateWufiUserPath())) {
                resultFile.delete();
            } else {
                Path deleteOnExit = path.resolveSibling(resultFile.getName() + ".deleteOnExit");
                if (Files.exists(deleteOnExit)) {
                    if (resultFile.delete() && deleteOnExit.toFile().delete()) {
                        File tempProjectFolder = resultFile.getParentFile();
                        if (tempProjectFolder.list().length == 0) {
                            //noinspection ResultOfMethodCallIgnored
                            tempProjectFolder.delete();
                        }
                    }
                }
            }
        } catch (IOException e1) {
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * @return true if it is the grid of a 1D or strip result file
     */
    @Override
    public boolean is1D() {
        return true;
    }

    @Override
    public String getCaseNames(int caseNumber) {
        return caseName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WUFI1DCase)) return false;
        if (!super.equals(o)) return false;
        WUFI1DCase that = (WUFI1DCase) o;
        // name can change through setName, so renaming a case changes its equality and hash code.
        // Rename it only while it is not a key in a hashed collection.
        return Objects.equals(dataLocation, that.dataLocation) &&
            Objects.equals(fileName, that.fileName) &&
            Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hash(fileName, name, dataLocation);
        return result;
    }

    @Override
    public ResultType getResultType() {
        return ResultType.WUFI_1D;
    }

    @Override
    public int compareTo(@NotNull IWufiData o) {
        int comp;
        if (o instanceof WUFI1DCase) {
            WUFI1DCase w1dCase = (WUFI1DCase) o;
            // Cases are ordered by file name, then case number, then case name. Other data types
            // fall back to the superclass order.
            comp = new File(fileName).getName().compareTo(new File(w1dCase.fileName).getName());
            if (comp == 0) {
                comp = Integer.valueOf(caseNumber).compareTo(w1dCase.caseNumber);
                if (comp == 0) {
                    comp = caseName.compareTo(w1dCase.caseName);
                }
            }
        } else {
            comp = super.compareTo(o);
        }
        return comp;
    }

    @Override
    public IDataLocation getDataLocation() {
        return dataLocation;
    }
}
