/*
 * Turns raw result arrays read by a subclass into display values for a selected block of grid
 * cells, and maps steps to file positions and dates. getResultElements gets a step's position from
 * getPositionForStep, reads one or two arrays through readResults, rescales them per result type
 * into the caller's map and returns the date from getDateForPosition. Material cores fetched
 * during conversion are kept until close, which shuts them down once and then lets the subclass
 * release its data through closeData.
 */
package de.syvalio.graph.main.core.data.et;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.ICore;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayVektor;
import de.syvalio.graph.main.core.data.dt.CoreException;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.plugins.general.gridselection.core.et.ResultType;
import de.syvalio.gui.translation.Translator;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.CharacteristicsType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WufiData implements IWufiData {

	protected int stepCount;

	private static final Logger logger = LoggerFactory.getLogger(WufiData.class);

	private static final double pressureIce = 610.71;

	private static final double pressureWater = 610.78;

	private static final double slopeIce = 22.44;

	private static final double slopeWater = 17.08;

	private static final double offsetIce = 272.44;

	private static final double offsetWater = 234.18;


	/**
	 * Cores fetched while converting WTA mass results, keyed by material identity so two equal but
	 * distinct materials keep separate entries; close shuts them down and empties the map.
	 */
	private final Map<IMaterial, ICore> cores = new IdentityHashMap<>();

	private final AtomicBoolean closed = new AtomicBoolean();
	private final File resultFile;

	public WufiData(File resultFile) {
		this.resultFile = resultFile;
	}

	@Override
	public File getFile() {
		return resultFile;
	}

	@Nullable
	public IMaterial getMaterial(int xPosition, int yPosition) {
		return getGrid().getGridElement(xPosition, yPosition).getMaterial();
	}

	@Override
	public synchronized void close() {
		// Several listeners close the same data; only the first close reaches the files.
		if (closed.getAndSet(true)) {
			return;
		}
		// Cores are shut down before the subclass releases its own data, and clearing drops the
		// references to them.
		cores.values().forEach(ICore::close);
		cores.clear();
		closeData();
	}

	@Override
	public boolean isClosed() {
		return closed.get();
	}

	@Override
	public Date getResultElements(IResults resultType, long step, Selection position,
								  Map<IResults, float[][]> result) throws IOException, CoreException {
		long pos = getPositionForStep(step);
		IResults e;
		float[][] fa;
		// Result types not enabled in the calculation's result options are rejected with a
		// translated IllegalArgumentException before any read.
		if (!this.getCalcInfo().getResultOptions().get(resultType)) {
			throw new IllegalArgumentException(Translator.translate("data.error.resultnotavailable")); //$NON-NLS-1$
		}
		if (resultType instanceof OneArrayResults) {
			fa = readResults(resultType, pos, position);
			// Each cell is scaled by 100 over its material's density: a value of 20 in a material
			// with rho 2000 becomes 1; cells without material keep the read value.
			if (resultType == OneArrayResults.ksWCMass) {
				for (int i = 0; i < fa.length; ++i) {
					for (int j = 0; j < fa[i].length; ++j) {
						IMaterial m = getMaterial(position.getXstart() + i, position.getYstart() + j);
						if (m != null) {
							float f = 100.0f / m.getRho();
							fa[i][j] *= f;
						}
					}
				}
			} else if (resultType == OneArrayResults.ksRH) {
				// limit the RH data to 100%
				if (!is1D()) {
					// Only 2D data is scaled: a read value of 0.85 becomes 85 and 1.02 is capped
					// at 100, while 1D values pass through unchanged.
					for (int i = 0; i < fa.length; ++i) {
						for (int j = 0; j < fa[i].length; ++j) {
							fa[i][j] = Math.min(fa[i][j] * 100, 100);
						}
					}
				}
			} else if (resultType == OneArrayResults.ksWCVol) {
				for (int i = 0; i < fa.length; ++i) {
					for (int j = 0; j < fa[i].length; ++j) {
						fa[i][j] /= 10.0f;
					}
				}
			} else if (resultType == OneArrayResults.ksWCPerArea) {
				// Every cell is multiplied by the width of the selected columns from the x layout:
				// with layout 0, 0.1, 0.3, 0.6 and a selection from column 1 to 2, start is 0 and
				// end is 2, giving 0.3. Start is clamped to 0 and end to the last layout index.
				List<Float> layoutX = getGrid().getGridLayoutX();
				int start = Math.max(position.getXstart() - 1, 0);
				int end = Math.min(position.getXend(), layoutX.size() - 1);
				float selectionThickness = layoutX.get(end) - layoutX.get(start);
				for (int i = 0; i < fa.length; ++i) {
					for (int j = 0; j < fa[i].length; ++j) {
						fa[i][j] *= selectionThickness;
					}
				}
			} else if (resultType == OneArrayResults.ksWCMassWTA) {
				for (int i = 0; i < fa.length; ++i) {
					for (int j = 0; j < fa[i].length; ++j) {
						// The read value is mapped linearly to a relative humidity only within 0
						// to 30: 10 gives 92, the core turns 0.92 into a water content, and the
						// cell stores 100 times that content over the density. Values outside the
						// range become NaN.
						float teta = fa[i][j];
						if (teta >= 0 && teta <= 30) {
							double rh = -0.3 * teta + 95;
							IMaterial m = getMaterial(position.getXstart() + i, position.getYstart() + j);
							if (m != null) {
								ICore core = m.getCore();
								cores.put(m, core);
								double wc = core.calculateWaterContent(rh / 100.);
								fa[i][j] = (float) wc * 100 / m.getRho();
							}
						} else {
							fa[i][j] = Float.NaN;
						}
					}
				}
			}
			result.put(resultType, fa);
		} else if (resultType instanceof TwoArrayResults) {
			TwoArrayResults twoArrayResults = (TwoArrayResults) resultType;
			if (resultType == TwoArrayResults.kvFluH) {
				// only old result files reach this branch: combine the diffusion and
				// capillary flux vectors
				logger.error(
						"we should not enter this branch with any new result files. Please contact the support and provide your result file.");
				float[][] fluda = readResults(TwoArrayResults.kvFluD, pos, position);
				float[][] fludd = readResults(TwoArrayVektor.kvFluD, pos, position);
				float[][] fluka = readResults(TwoArrayResults.kvFluK, pos, position);
				float[][] flukd = readResults(TwoArrayVektor.kvFluK, pos, position);
				// Each part is split with sine for x and cosine for y of its direction in degrees,
				// summed, and turned back into a magnitude and an atan2(x, y) direction: 3 at 0
				// degrees plus 4 at 90 degrees gives x 4, y 3, magnitude 5 and about 53.13
				// degrees. Results overwrite the diffusion arrays in place.
				for (int i = 0; i < position.getXLength(); ++i) {
					for (int j = 0; j < position.getYLength(); ++j) {
						float fludx = (float) (StrictMath.sin(Math.toRadians(fludd[i][j])) * Math.abs(fluda[i][j]));
						float fludy = (float) (StrictMath.cos(Math.toRadians(fludd[i][j])) * Math.abs(fluda[i][j]));
						float flukx = (float) (StrictMath.sin(Math.toRadians(flukd[i][j])) * Math.abs(fluka[i][j]));
						float fluky = (float) (StrictMath.cos(Math.toRadians(flukd[i][j])) * Math.abs(fluka[i][j]));
						float resx = fludx + flukx;
						float resy = fludy + fluky;
						fluda[i][j] = (float) Math.sqrt(resx * resx + resy * resy);
						fludd[i][j] = (float) Math.toDegrees(StrictMath.atan2(resx, resy));
					}
				}
				result.put(TwoArrayResults.kvFluH, fluda);
				result.put(TwoArrayVektor.kvFluH, fludd);
			} else {
				// Other vector results are read as a magnitude array under the result type and a
				// direction array under its paired vector key.
				fa = readResults(resultType, pos, position);
				result.put(resultType, fa);
				e = twoArrayResults.vector();
				fa = readResults(e, pos, position);
				result.put(e, fa);
			}
		}
		// A result type of neither kind adds nothing to the map but still returns the step's date.
		return getDateForPosition(pos);
	}

	@SuppressWarnings("SameParameterValue")
	protected abstract long getPositionForStep(long step);

	protected abstract Date getDateForPosition(long position) throws IOException;

	/**
	 * Returns the last step whose date is not after d and stores that date in res[0], which needs
	 * at least one slot. Exact start and end dates return 0 and stepCount without reading.
	 * Otherwise steps are scanned from 0: with step dates at 0h, 1h and 2h and d at 1.5h, step 2
	 * is the first after d, so 1 is returned. A first step already after d, a read failure, or a
	 * scan past stepCount gives -1.
	 */
	protected int getStepForDate(Date d, Date[] res) {
		ICalculationInformation calcInfo = getCalcInfo();
		if (Objects.equals(calcInfo.getStartDate(), d)) {
			res[0] = calcInfo.getStartDate();
			return 0;
		}
		if (Objects.equals(calcInfo.getEndDate(), d)) {
			res[0] = calcInfo.getEndDate();
			return stepCount;
		}
		int step = 0;
		while (step <= stepCount) {
			long position = getPositionForStep(step);
			try {
				Date dCurrent = getDateForPosition(position);
				if (!dCurrent.after(d)) {
					res[0] = dCurrent;
					step++;
				} else {
					return step - 1;
				}
			} catch (IOException ignored) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Returns values indexed by x offset, then y offset, from the selection's start, which the
	 * conversions above rely on to look up each cell's material.
	 */
	protected abstract float[][] readResults(IResults resultType, long pos, Selection position) throws IOException;

	protected abstract void closeData();

	/**
	 * Matches any IWufiData with equal materials, grid and data location; because getDataLocation
	 * here throws, a subclass has to override it before hashCode, or equals on matching materials
	 * and grid, can complete.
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
		if (!Objects.equals(this.getGrid(), that.getGrid())) {
			return false;
		}
		if (!Objects.equals(this.getDataLocation(), that.getDataLocation())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(getMaterials(), getGrid(), getDataLocation());
	}

	@Override
	public int getCaseCount() {
		return 1;
	}

	@Override
	public String getCaseNames(int caseNumber) {
		return null;
	}


	@Override
	public List<CaseType> getCases() {
		return java.util.Collections.emptyList();
	}

	@Override
	public SystemUnits getUnit() {
		return SystemUnits.SI;
	}

	@Override
	public CharacteristicsType getCharacteristics() {
		return new CharacteristicsType();
	}

	@Override
	public ResultType getResultType() {
		return ResultType.WUFI_2D;
	}

	/**
	 * Orders by the last path segment of getFileName only, so equal names in different folders
	 * compare as 0.
	 */
	@Override
	public int compareTo(IWufiData o) {
		return new File(this.getFileName()).getName().compareTo(new File(o.getFileName()).getName());
	}

	@Override
	public IDataLocation getDataLocation() {
		throw new UnsupportedOperationException("only used by the result file reader classes"); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	@Nullable
	public Path getFolder() {
		return null;
	}

	@Override
	public boolean isFromWUFI() {
		return false;
	}

	@Override
	@Nullable
	public ResultStatistic getResultStatistic() {
		return null;
	}

	@Override
	@NotNull
	public String getComment() {
		return "";
	}

	/**
	 * Each cell's value, capped at 100, is multiplied by the saturation pressure at the matching
	 * teta cell and divided by 10000: 50 at teta 0 gives 50 times 610.78 over 10000, about 3.054.
	 * fi must be at least as large as teta in both dimensions.
	 */
	protected float[][] calculateVapourPressure(float[][] fi, float[][] teta) {
		float[][] vp = new float[teta.length][];
		for (int i = 0; i < teta.length; i++) {
			vp[i] = new float[teta[i].length];
			for (int j = 0; j < teta[i].length; j++) {
				vp[i][j] = (float) (Math.min(fi[i][j], 100) * calculateSaturationPressure(teta[i][j]) / 10000.0);
			}
		}
		return vp;
	}

	/**
	 * Uses p0 times exp(a times teta over b plus teta), with ice constants below 0 and water
	 * constants from 0 to 100, so teta 0 returns exactly 610.78. Above 100 and below -100 the
	 * result is almost constant: teta 120 gives about 101291.
	 */
	private double calculateSaturationPressure(final float teta) {
		double pSat;
		if (teta > 100) {
			pSat = 1.0e-8 * teta + 1.01291e5;
		} else {
			if (teta < -1e2) {
				pSat = 1.0e-8 * teta + 0.001363;
			} else if (teta < 0) {
				pSat = pressureIce * StrictMath.exp(slopeIce * teta / (offsetIce + teta));
			} else {
				pSat = pressureWater * StrictMath.exp(slopeWater * teta / (offsetWater + teta));
			}
		}
		return pSat;
	}

	@Override
	public boolean ignoreIntegrity() {
		return false;
	}

}
