/*
 * Reads a two-dimensional result file whose data may continue in numbered follow-up files, and
 * treats all the parts as one continuous byte stream. The constructor opens every part and reads
 * the leading area of the main file in a fixed order: options, start time and result flags,
 * parameters, min/max pairs, then grid and materials. From the flags it fixes the size of one
 * time-step block and where each result sits inside it. Later date and result reads turn an
 * absolute position into the right part plus a seek, so the methods that read from the shared file
 * pointers are synchronized.
 */
package de.syvalio.graph.main.core.data.et;

import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IOptions;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.CoreParameter;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayVektor;
import de.syvalio.graph.main.core.data.dt.CalculationInformation;
import de.syvalio.graph.main.core.data.dt.CalculationResult;
import de.syvalio.graph.main.core.data.dt.DataLocation;
import de.syvalio.graph.main.core.data.dt.Grid;
import de.syvalio.graph.main.core.data.dt.Header;
import de.syvalio.graph.main.core.data.dt.Material;
import de.syvalio.graph.main.core.data.dt.MinMaxInformation;
import de.syvalio.graph.main.core.data.dt.Options;
import de.syvalio.graph.main.core.data.dt.primitives.MinMax;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.dt.primitives.Utils;
import de.syvalio.graph.main.core.data.file.BEDataInput;
import de.syvalio.graph.main.core.data.file.IArrayInput;
import de.syvalio.graph.main.core.data.file.IDataInput;
import de.syvalio.graph.main.core.data.file.LEDataInput;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Wufi2DMovieVer3 extends WufiData implements IWufiData {
	/**
	 * One input per part: index 0 is the main file and the rest follow in suffix order; closeData
	 * sets every entry to null.
	 */
	private IDataInput[] di;
	private IDataLocation dataLocation;
	private IOptions options;
	private ICalculationInformation calcInfo;
	private List<IMaterial> materials = new ArrayList<IMaterial>();
	private IGrid grid;
	/**
	 * Bytes per time step: an 8-byte time value followed by one float array for each enabled
	 * result.
	 */
	private long dataBlockSize;
	/**
	 * Byte offset of each result from the start of a step block; results that are not enabled have
	 * no entry.
	 */
	private final Map<IResults, Long> offset = new HashMap<IResults, Long>(16);
	private Header header;
	/**
	 * Null when no follow-up file exists; false for ".1" style suffixes and true for ".001" style
	 * suffixes.
	 */
	private Boolean threeCharExtraFileNames;

	public Wufi2DMovieVer3(final String fileName, final File resultFile,
			final boolean le, final Header header) throws IOException {
		super(resultFile);
		dataLocation = new DataLocation(resultFile, fileName, is1D(), true);
		final String resultFilePath = resultFile.getAbsolutePath();
		// i ends as the number of parts, the main file included.
		int i = 1;
		// Folgedateien: zuerst einfache Nummerierung, sonst dreistellige Erweiterungen
		while (true) {
			// For example, with result.1 and result.2 present and result.3 absent, the loop stops
			// with i = 3 and the flag false.
			final File f = new File(resultFile + "." + i);
			if (!f.exists()) {
				break;
			}
			i++;
			threeCharExtraFileNames = false;
		}
		// Three-digit suffixes are only probed when no ".1" file was found, so the two naming
		// styles never mix.
		if (threeCharExtraFileNames == null) {
			while (true) {
				// Percent signs in the path are doubled so String.format treats them as text and
				// only fills in the zero-padded number.
				final File f = new File(String.format(resultFilePath.replace("%", "%%") + ".%1$03d", i));
				if (!f.exists()) {
					break;
				}
				i++;
				threeCharExtraFileNames = true;
			}
		}
		di = new IDataInput[i];
		boolean ok = false;
		try {
		if (le) {
			di[0] = new LEDataInput(resultFilePath);
		} else {
			di[0] = new BEDataInput(resultFilePath);
		}
		// With a single part this loop does not run, so the still-null flag is never unboxed.
		for (i = 1; i < di.length; i++) {
			final String name;
			if (threeCharExtraFileNames) {
				name = String.format(resultFile.toString().replace("%", "%%") + ".%1$03d", i);
			} else {
				name = resultFile + "." + i;
			}
			if (le) {
				di[i] = new LEDataInput(name);
			} else {
				di[i] = new BEDataInput(name);
			}
		}
		// The options block starts at byte 44 of the main file; the bytes before it are not read
		// here.
		di[0].seek(44);
		this.header = header;
		// Options must be read before calculation info because both consume the same stream in
		// sequence.
		options = getOptions_int(di[0]);
		calcInfo = getCalcInfo_int(di[0]);
		ok = true;
		} finally {
			// If any open or read fails, the parts already opened are closed before the exception
			// propagates.
			if (!ok) {
				closeData();
			}
		}
	}

	/**
	 * Walks the parts, adding up their lengths. With lengths 100 and 50, position 120 falls in the
	 * second part, which is seeked to 20 and returned. Positions at or beyond the total length
	 * give null.
	 */
	private IDataInput getDataForPosition(final long pos) throws IOException {
		long sum = 0;
		for (IDataInput dataInput : di) {
			sum += dataInput.length();
			if (pos < sum) {
				dataInput.seek(pos - (sum - dataInput.length()));
				return dataInput;
			}
		}
		return null;
	}

	/**
	 * Eight min/max float pairs, 64 bytes in all.
	 */
	private IOptions getOptions_int(final IDataInput di) throws IOException {
		final List<MinMax> ub = new ArrayList<MinMax>(8);
		final int max = 8;
		for (int i = 0; i < max; i++) {
			final float min = di.readFloat();
			final float max2 = di.readFloat();
			ub.add(new MinMax(min, max2));
		}
		return new Options(ub);
	}

	private ICalculationInformation getCalcInfo_int(final IDataInput di)
			throws IOException {
		// Anfangszeit
		final String s = di.readPascalString(16);
		final Date startDate = Utils.getDate(s);
		// Ergebnisliste & Daten
		final Map<IResults, Boolean> resultOptions = new HashMap<IResults, Boolean>(
				16);
		// Each short flag enables a result when nonzero; the water content flag switches on three
		// results that share one stored array.
		if (di.readShort() != 0) {
			resultOptions.put(OneArrayResults.ksWC, true);
			resultOptions.put(OneArrayResults.ksWCMass, true);
			resultOptions.put(OneArrayResults.ksWCVol, true);
		} else {
			resultOptions.put(OneArrayResults.ksWC, false);
			resultOptions.put(OneArrayResults.ksWCMass, false);
			resultOptions.put(OneArrayResults.ksWCVol, false);
		}
		if (di.readShort() != 0) {
			resultOptions.put(OneArrayResults.ksRH, true);
		} else {
			resultOptions.put(OneArrayResults.ksRH, false);
		}
		if (di.readShort() != 0) {
			resultOptions.put(OneArrayResults.ksTeta, true);
			resultOptions.put(OneArrayResults.ksWCMassWTA, true);
		} else {
			resultOptions.put(OneArrayResults.ksTeta, false);			
			resultOptions.put(OneArrayResults.ksWCMassWTA, false);
		}
		if (di.readShort() != 0) {
			resultOptions.put(OneArrayResults.ksPd, true);
		} else {
			resultOptions.put(OneArrayResults.ksPd, false);
		}
		// ksWCPerArea wird für dieses Format nie angeboten
		resultOptions.put(OneArrayResults.ksWCPerArea, false);

		// kvFluH has no flag of its own and is enabled only when both kvFluK and kvFluD are.
		boolean fluh = true;
		if (di.readShort() != 0) {
			resultOptions.put(TwoArrayResults.kvFluK, true);
		} else {
			resultOptions.put(TwoArrayResults.kvFluK, false);
			fluh = false;
		}
		if (di.readShort() != 0) {
			resultOptions.put(TwoArrayResults.kvFluD, true);
		} else {
			resultOptions.put(TwoArrayResults.kvFluD, false);
			fluh = false;
		}
		if (fluh) {
			resultOptions.put(TwoArrayResults.kvFluH, true);
		} else {
			resultOptions.put(TwoArrayResults.kvFluH, false);
		}
		if (di.readShort() != 0) {
			resultOptions.put(TwoArrayResults.kvFluT, true);
		} else {
			resultOptions.put(TwoArrayResults.kvFluT, false);
		}
		if (di.readShort() != 0) {
			resultOptions.put(TwoArrayResults.kvVXY, true);
		} else {
			resultOptions.put(TwoArrayResults.kvVXY, false);
		}

		// Parameter
		final Map<CoreParameter, Boolean> parameter = new EnumMap<CoreParameter, Boolean>(
				CoreParameter.class);
		// One boolean is read per CoreParameter constant in declaration order, so the byte count
		// follows the enum's size.
		for (CoreParameter cp : CoreParameter.values()) {
			parameter.put(cp, di.readBoolean());
		}

		// Minmax-feld lesen
		final List<MinMax> minMax = new ArrayList<MinMax>(8);
		for (int j = 0; j < 8; j++) {
			final float min = di.readFloat();
			final float max = di.readFloat();
			minMax.add(new MinMax(min, max));
		}
		final MinMaxInformation minMaxInfo = new MinMaxInformation(minMax);

		// Grid and materials come next; the pointer after them marks the first step block.
		IGrid grid = loadGridAndMaterials_int(di);
		long position = di.getFilePointer();

		// dataBlockSize ermitteln
		dataBlockSize = (1) * 8;
		// Each array holds sizeX*sizeY floats of 4 bytes. For a 10x20 grid gridSize is 800; with
		// only water content and RH enabled, their offsets are 8 and 808 and a block is 1608
		// bytes.
		long gridSize = (long) grid.getSizeX() * grid.getSizeY() * 4;
		if (resultOptions.get(OneArrayResults.ksWC)) {
			offset.put(OneArrayResults.ksWC, dataBlockSize);
			offset.put(OneArrayResults.ksWCMass, dataBlockSize);
			offset.put(OneArrayResults.ksWCVol, dataBlockSize);
			dataBlockSize += gridSize;
		}
		if (resultOptions.get(OneArrayResults.ksRH)) {
			offset.put(OneArrayResults.ksRH, dataBlockSize);
			dataBlockSize += gridSize;
		}
		if (resultOptions.get(OneArrayResults.ksTeta)) {
			offset.put(OneArrayResults.ksTeta, dataBlockSize);
			offset.put(OneArrayResults.ksWCMassWTA, dataBlockSize);
			dataBlockSize += gridSize;
		}
		if (resultOptions.get(OneArrayResults.ksPd)) {
			offset.put(OneArrayResults.ksPd, dataBlockSize);
			dataBlockSize += gridSize;
		}
		// Two-array results store two consecutive arrays; the TwoArrayVektor key points to the
		// second one.
		if (resultOptions.get(TwoArrayResults.kvFluK)) {
			offset.put(TwoArrayResults.kvFluK, dataBlockSize);
			dataBlockSize += gridSize;
			offset.put(TwoArrayVektor.kvFluK, dataBlockSize);
			dataBlockSize += gridSize;
		}
		if (resultOptions.get(TwoArrayResults.kvFluD)) {
			offset.put(TwoArrayResults.kvFluD, dataBlockSize);
			dataBlockSize += gridSize;
			offset.put(TwoArrayVektor.kvFluD, dataBlockSize);
			dataBlockSize += gridSize;
		}
		if (resultOptions.get(TwoArrayResults.kvFluT)) {
			offset.put(TwoArrayResults.kvFluT, dataBlockSize);
			dataBlockSize += gridSize;
			offset.put(TwoArrayVektor.kvFluT, dataBlockSize);
			dataBlockSize += gridSize;
		}
		if (resultOptions.get(TwoArrayResults.kvVXY)) {
			offset.put(TwoArrayResults.kvVXY, dataBlockSize);
			dataBlockSize += gridSize;
			offset.put(TwoArrayVektor.kvVXY, dataBlockSize);
			dataBlockSize += gridSize;
		}
		
		// alle Daten durchgehen um stepCount zu ermitteln
		// und Enddatum zu finden
		
		stepCount = 0;
		// Walks back from the step count in the header. Steps past the end of the data are
		// skipped, and the walk stops at the first earlier step whose time is smaller. With times
		// 10, 20, 30 stored for steps 1 to 3 and ncts = 5, steps 5 and 4 are skipped, step 3 sets
		// end = 30 and stepCount = 3, and step 2 stops the loop.
		final int j = header.getNcts();
		double end = 0.0d;
		for (int i = j; i >= 1; i--) {
			final long lpom = position + dataBlockSize * i;
			final IDataInput ndi = getDataForPosition(lpom);
			if (ndi != null) {
				final double endValue = ndi.readDouble();
				if (endValue < end) {
					break;
				}
				end = endValue;
				stepCount = i;
			}
		}
		// The last time value is converted by Utils.getDate and added to the start time.
		final Date endDate = new Date(Utils.getDate(end) + startDate.getTime());
		
		// The backward scan moved the main file's pointer; it is reset to the start of the data.
		di.seek(position);
		return new CalculationInformation(startDate, endDate, null,
				resultOptions, parameter, minMaxInfo);
	}

	private List<Float> readGridVector(final IDataInput di, final int count)
			throws IOException {
		// The file length is used as an upper bound for the count, so a corrupt count fails before
		// a huge list is allocated.
		if (count < 0 || count > di.length()) {
			throw new IllegalArgumentException(Translator.translate("calculation.error.griddiff"));
		}

		final List<Float> pv = new ArrayList<Float>(count);

		for (int i = 0; i < count; i++)
			pv.add(Float.valueOf(di.readFloat()));

		return pv;
	}

	private IGrid loadGridAndMaterials_int(final IDataInput di) throws IOException {
		final int pxm = di.readInt();
		final int pym = di.readInt();

		final List<Float> px = readGridVector(di, pxm);
		final List<Float> py = readGridVector(di, pym);

		final int anz_mat = di.readInt();

		// Two bytes per cell must fit in the file; the long multiplication keeps large dimensions
		// from overflowing int.
		if ((long) pxm * pym * 2 > di.length()) {
			throw new IllegalArgumentException(Translator.translate("calculation.error.griddiff"));
		}

		// The index matrix is stored x-major: every y for x = 0 comes first.
		final short[][] mat_zu_grid = new short[pxm][pym];
		for (int i = 0; i < pxm; i++)
			for (int j = 0; j < pym; j++)
				mat_zu_grid[i][j] = di.readShort();

		// Materials are appended to the field list; only the constructor path reaches here, so it
		// is filled once.
		for (int i = 0; i < anz_mat; i++)
			materials.add(readMaterial(di));

		final IMaterial[][] gridelements = new IMaterial[pxm][pym];
		for (int i = 0; i < pxm; i++)
			for (int j = 0; j < pym; j++)
				if (mat_zu_grid[i][j] != 0) {
					// Index 0 marks a cell without material and leaves it null; indices 1 to size
					// are 1-based positions in the materials list.
					if (mat_zu_grid[i][j] < 0 || mat_zu_grid[i][j] > materials.size()) {
						throw new IOException("material index out of range: " + mat_zu_grid[i][j]);
					}
					gridelements[i][j] = materials.get(mat_zu_grid[i][j] - 1);
				} else
					gridelements[i][j] = null;

		grid = new Grid(px, py, gridelements, materials);
		return grid;
	}

	/**
	 * Fixed record: a 50-char name, three RGB shorts, nine table lengths, eleven floats, then the
	 * tables in the order of their lengths. Color components outside 0 to 255 make the Color
	 * constructor throw IllegalArgumentException.
	 */
	private IMaterial readMaterial(final IDataInput di) throws IOException {
		final String name = di.readCharString(50).trim();
		final short r = di.readShort();
		final short g = di.readShort();
		final short b = di.readShort();
		final Color color = new Color(r,g,b);
		final short nlmbx = di.readShort();
		final short nlmby = di.readShort();
		final short nmyx = di.readShort();
		final short nmyy = di.readShort();
		final short nfksx = di.readShort();
		final short nfksy = di.readShort();
		final short nfkrx = di.readShort();
		final short nfkry = di.readShort();
		final short nsor = di.readShort();

		final float rho = di.readFloat();
		final float w95 = di.readFloat();
		final float cap = di.readFloat();
		final float dlamx = di.readFloat();
		final float dlamy = di.readFloat();
		final float zulmd = di.readFloat();
		final float por = di.readFloat();
		final float wf = di.readFloat();
		final float wmax = di.readFloat();
		final float tetai = di.readFloat();
		final float rhi = di.readFloat();

		final float bltabx[][] = getMaterialTable(nlmbx, di);
		final float bltaby[][] = getMaterialTable(nlmby, di);
		final float bmytabx[][] = getMaterialTable(nmyx, di);
		final float bmytaby[][] = getMaterialTable(nmyy, di);
		final float fktabsx[][] = getMaterialTable(nfksx, di);
		final float fktabsy[][] = getMaterialTable(nfksy, di);
		final float fktabrx[][] = getMaterialTable(nfkrx, di);
		final float fktabry[][] = getMaterialTable(nfkry, di);
		// Unlike the two-column tables, the last table has three floats per row.
		if (nsor < 0) {
			throw new IOException("invalid material table size: " + nsor);
		}
		final float sortab[][] = new float[nsor][3];
		for (int i = 0; i < nsor; i++) {
			sortab[i][0] = di.readFloat();
			sortab[i][1] = di.readFloat();
			sortab[i][2] = di.readFloat();
		}
		return new Material(name, color, rho, w95, cap, dlamx, dlamy, zulmd, por,
				wf, wmax, tetai, rhi, bltabx, bltaby, bmytabx, bmytaby,
				sortab, fktabsx, fktabsy, fktabrx, fktabry);
	}

	/**
	 * Reads x rows of two floats; a negative size becomes an IOException instead of a
	 * NegativeArraySizeException.
	 */
	private float[][] getMaterialTable(final int x, final IDataInput di) throws IOException {
		if (x < 0) {
			throw new IOException("invalid material table size: " + x);
		}
		final float[][] result = new float[x][2];
		for (int i = 0; i < x; i++) {
			result[i][0] = di.readFloat();
			result[i][1] = di.readFloat();
		}
		return result;
	}

	@Override
	public IGrid getGrid() {
		return grid;
	}

	@Override
	public IOptions getOptions() {
		return options;
	}

	@Override
	public ICalculationInformation getCalcInfo() {
		return calcInfo;
	}

	@Override
	public List<IMaterial> getMaterials() {
		return materials;
	}

	@Override
	public synchronized ICalculationResult getCalculationResults(
			final IResults resultOption, final Set<Selection> positions,
			final Date startDate, final Date endDate) {

		final Date[] res1 = new Date[1];
		final Date[] res2 = new Date[1];
		// getStepForDate also stores the date of the step it picked in the one-element array, and
		// those dates become the bounds of the result.
		final int startStep = getStepForDate(startDate, res1);
		final int endStep = getStepForDate(endDate, res2);
		return new CalculationResult(this, resultOption, res1[0], res2[0],
				startStep, endStep, positions);
	}

	/**
	 * The first and last step use the cached start and end dates; any other step reads its time
	 * value from the file, and a read failure gives null.
	 */
	private Date getDateForStep(final int step) {
		if (step == 0) {
			return calcInfo.getStartDate();
		}
		if (step == stepCount) {
			return calcInfo.getEndDate();
		}
		final long pos = getPositionForStep(step);
		try {
			return getDateForPosition(pos);
		} catch (IOException ignored) {
			return null;
		}
	}

	@Override
	protected long getPositionForStep(final long step) {
		// Absolute position of a step block; a step past the last one can point beyond the data.
		return header.getDatapos() + dataBlockSize * step;
	}

	@Override
	protected synchronized Date getDateForPosition(final long position)
			throws IOException {
		final IDataInput ndi = getDataForPosition(position);
		// A position past all parts is reported as an IOException rather than returned as null.
		if (ndi == null) {
			throw new IOException("position past end of data: " + position);
		}
		final Double endDate = ndi.readDouble();
		return new Date(calcInfo.getStartDate().getTime() + Utils.getDate(endDate.doubleValue()));
	}

	@Override
	protected synchronized float[][] readResults(final IResults resultType,
			final long pos, final Selection position) throws IOException {
		final long pos2 = pos + offset.get(resultType);

		final int ysize = this.grid.getSizeY();
		final int xsize = this.grid.getSizeX();

		final IDataInput ndi = getDataForPosition(pos2);
		final float[][] result = new float[position.getXLength()][position.getYLength()];

		final int xstart = position.getXstart();
		final int ystart = position.getYstart();
		// The whole grid is read, then the selection is copied row by row with y running fastest.
		// With ysize 20, xstart 2 and ystart 5, the first row starts at index 45.
		final IArrayInput ai = ndi.readFortranFloatArray(xsize * ysize);
		final int xlength = position.getXLength();
		final int ylength = position.getYLength();
		for (int i = 0; i < xlength; i++) {
			final int start = (xstart+i) * ysize + ystart;
			final float[] r = result[i];
			ai.readFloats(r, start, ylength);
		}

		return result;
	}

	@Override
	public String getName() {
		// No name is kept by this reader.
		return null;
	}

	@Override
	public void setName(final String name) {
		throw new UnsupportedOperationException("only used by Wufi2DMovie");
	}

	@Override
	public String getFileName() {
		// No file name is kept by this reader; the location is held in dataLocation instead.
		return null;
	}

	@Override
	public boolean hasData() {
		return true;
	}

	@Override
	public Date getNextDate(final Date current) {
		final Date[] d = new Date[1];
		// The next date is the one for the step after the step matching current, and it can be
		// null when that step's time cannot be read.
		int step = getStepForDate(current, d);
		step++;
		return getDateForStep(step);
	}

	@Override
	protected void closeData() {
		// A failed close is ignored, so every remaining file still gets closed. Entries are null
		// after a first close.
		for (IDataInput input : di) {
			try {
				if (input != null) input.close();
			} catch (IOException ignored) {}
		}
		for (int i = 0; i < di.length; i++) {
			di[i] = null;
		}
	}

	@Override
	public boolean is1D() {
		// Called from the constructor to build the DataLocation, so it must not depend on instance
		// fields.
		return false;
	}

	@Override
	public IDataLocation getDataLocation() {
		return dataLocation;
	}
}
