/*
 * Binds Java to the native "wuficlimate" library through JNI. A static block loads the library
 * once when the class initializes, and the constants supply the int codes the calls take and
 * return. Each public method is either a native method itself or a wrapper that turns NIO buffers
 * or Java arrays into (object, byte offset, is-direct) triples for a private native method with a
 * "1" suffix. Every public method is static synchronized, so all calls made through this class run
 * one at a time on the class lock. Int results from native are returned to the caller unchanged,
 * so the caller must check them.
 */
package de.syvalio.ext;

import com.jogamp.common.nio.Buffers;

import de.syvalio.library.LoadLibrary;

import java.nio.DoubleBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.LoggerFactory;

/**
 * Holds only static members and has no instance state, so every method can be called without
 * creating an object. The public wrappers come in pairs: one overload takes NIO buffers and one
 * takes arrays with element offsets. Both overloads of a pair reach the same private native
 * method.
 */
public class libWUFIClimate {
	/**
	 * The ct codes run from 0 to 15 without gaps. Each name maps to exactly one value, so a value
	 * can be turned back into its name with a switch.
	 */
	public static final int ctUNKNOWN = 0;
	public static final int ctWBC = 1;
	public static final int ctWAC = 2;
	public static final int ctTRY = 3;
	public static final int ctTRY2004 = 4;
	public static final int ctTRY2011 = 5;
	public static final int ctEPW = 6;
	public static final int ctIWC = 7;
	public static final int ctIBP = 8;
	public static final int ctKLI = 9;
	public static final int ctWTA = 10;
	public static final int ctTC89 = 11;
	public static final int ctCEN = 12;
	public static final int ct160P = 13;
	public static final int ctVariable = 14;
	public static final int ctRadiationModel = 15;

	/**
	 * The pi indices are contiguous from 0 to 35, so piCOUNT, declared further down as 36, is one
	 * past the last index and can size a table indexed by these values. Each name has a type token
	 * after "pi_", such as double, int or bool, followed by the parameter name.
	 */
	public static final int pi_double_CloudIndex = 0;
	public static final int pi_double_EmisTerr = 1;
	public static final int pi_double_ReflShort = 2;
	public static final int pi_double_ReflLong = 3;
	public static final int pi_double_HumidityRatio = 4;
	public static final int pi_double_TempShift = 5;
	public static final int pi_double_heightNN = 6;
	public static final int pi_double_latitude = 7;
	public static final int pi_double_longitude = 8;
	public static final int pi_double_dUTC = 9;
	public static final int pi_WET_TEMP_wetTemp = 10;
	public static final int pi_bool_wetAdjustRH = 11;
	public static final int pi_double_wetConstRH = 12;
	public static final int pi_RAD_RAIN_wetRadType = 13;
	public static final int pi_RAD_RAIN_wetRainType = 14;
	public static final int pi_MOISTURE_LOAD_moistureLoad = 15;
	public static final int pi_double_MeanPhi = 16;
	public static final int pi_double_AmplPhi = 17;
	public static final int pi_double_DayMaxPhi = 18;
	public static final int pi_double_MeanTeta = 19;
	public static final int pi_double_AmplTeta = 20;
	public static final int pi_double_DayMaxTeta = 21;
	/**
	 * This is the only pi index with an int token apart from pi_int_epwGroundTempDepth at 35. Most
	 * of the others carry a double token.
	 */
	public static final int pi_int_Count = 22;
	public static final int pi_double_X = 23;
	public static final int pi_double_Y = 24;
	public static final int pi_HUMIDITY_CLASS_humidityClass = 25;
	public static final int pi_double_Teta = 26;
	public static final int pi_AC_SYSTEM_acSystem = 27;
	public static final int pi_double_floatShift = 28;
	public static final int pi_double_setPointH = 29;
	public static final int pi_double_setPointC = 30;
	public static final int pi_double_setPointDehum = 31;
	public static final int pi_double_humidityLoad = 32;
	public static final int pi_KLI_SIDE_climateSide = 33;
	public static final int pi_EPW_TEMP_epwTemp = 34;
	public static final int pi_int_epwGroundTempDepth = 35;

	/**
	 * The tv codes start at 129 and run to 150, so they never collide with the pi indices (0 to
	 * 35) or the cc codes (0 to 34) when all of them travel in the same int parameter.
	 */
	public static final int tvHeightNN = 129;
	public static final int tvDayOfYear = 130;
	public static final int tvHour = 131;
	public static final int tvDate = 132;
	public static final int tvDT = 133;
	public static final int tvdUTC = 134;
	public static final int tvEndOfFile = 135;
	public static final int tvFileContainsLWData = 136;
	public static final int tvHumidityRatio = 137;
	public static final int tvLatitude = 138;
	public static final int tvLongitude = 139;
	public static final int tvTempShift = 140;
	public static final int tvNumberOfGroundTemp = 141;
	public static final int tvGroundTempDepth = 142;
	public static final int tvGroundTemp = 143;
	public static final int tvSunHeight = 144;
	public static final int tvSunAzimut = 145;
	public static final int tvCloudIndex = 146;
	public static final int tvFileContainsWindData = 147;
	public static final int tvGroundTempManual = 148;
	public static final int tvGroundNum = 149;
	public static final int tvFileStartDate = 150;

	/**
	 * The cc codes run from 0 to 33, which makes 34 codes. ccCOUNT is 34, so it equals the number
	 * of codes above it and can size an array with one slot per code.
	 */
	public static final int ccTA = 0;
	public static final int ccTBS = 1;
	public static final int ccTWS = 2;
	public static final int ccTGS = 3;
	public static final int ccTG05 = 4;
	public static final int ccTG1 = 5;
	public static final int ccHREL = 6;
	public static final int ccHRAT = 7;
	public static final int ccHWB = 8;
	public static final int ccHSP = 9;
	public static final int ccHWC = 10;
	public static final int ccISGH = 11;
	public static final int ccISDH = 12;
	public static final int ccISDN = 13;
	public static final int ccISD = 14;
	public static final int ccISM = 15;
	public static final int ccILAH = 16;
	public static final int ccILTH = 17;
	public static final int ccILM = 18;
	public static final int ccRN = 19;
	public static final int ccRM = 20;
	public static final int ccWD = 21;
	public static final int ccWS = 22;
	public static final int ccWV = 23;
	public static final int ccPSTA = 24;
	public static final int ccPMSL = 25;
	public static final int ccCI = 26;
	public static final int ccTIME = 27;
	public static final int ccRG = 28;
	public static final int ccIS = 29;
	public static final int ccX = 30;
	public static final int ccW = 31;
	public static final int ccIK = 32;
	public static final int ccIQ = 33;
	/**
	 * Adding a cc code below this line without raising ccCOUNT would leave ccCOUNT one short. Any
	 * array sized by ccCOUNT would then have no slot for the new code.
	 */
	public static final int ccCOUNT = 34;

	/**
	 * The ti values 0 to 4 equal the ct values of the same suffix minus 10. For example, ctWTA is
	 * 10 and tiWTA is 0, and ctVariable is 14 and tiVariable is 4. Moving between the two sets
	 * therefore needs only an offset of 10, but only for these five names.
	 */
	public static final int tiWTA = 0;
	public static final int tiTC89 = 1;
	public static final int tiCEN = 2;
	public static final int ti160P = 3;
	public static final int tiVariable = 4;

	/**
	 * The ml codes cover 0 to 4, and the mlCOUNT constant further down is 5, one past mlUSER.
	 */
	public static final int mlLOW = 0;
	public static final int mlMEDIUM = 1;
	public static final int mlHIGH = 2;
	public static final int mlOUTDOOR = 3;
	public static final int mlUSER = 4;

	/**
	 * Only two et codes exist: etAIR is 0 and etGROUND is 1.
	 */
	public static final int etAIR = 0;
	public static final int etGROUND = 1;

	/**
	 * The first four "_i" codes share their values (0 to 3) with viconst, visin, vitimetable and
	 * vishifttable below. At value 4 they differ: videroutdoor and vidertheta are both 4, so a
	 * value from one set cannot be read by the name of the other from 4 upwards.
	 */
	public static final int viconst_i = 0;
	public static final int visin_i = 1;
	public static final int vitimetable_i = 2;
	public static final int vishifttable_i = 3;
	public static final int videroutdoor = 4;

	/**
	 * The rr codes are three values from 0 to 2.
	 */
	public static final int rrCALCULATE = 0;
	public static final int rrUSEFROMFILE = 1;
	public static final int rrZERO = 2;

	/**
	 * This second vi set extends to 8 (vimaxvapourpressure). Its first four values match the "_i"
	 * set above.
	 */
	public static final int viconst = 0;
	public static final int visin = 1;
	public static final int vitimetable = 2;
	public static final int vishifttable = 3;
	public static final int vidertheta = 4;
	public static final int viloaddertheta = 5;
	public static final int viloadtimetable = 6;
	public static final int viderphishift = 7;
	public static final int vimaxvapourpressure = 8;

	/**
	 * idPress, idTeta and idPhi (0 to 2) follow the same order as the press, theta and phi slots
	 * of getClimateData. idSRadDir to idTanSunWallAzimuth (3 to 14) are twelve codes in the same
	 * order as the twelve output parameters of getOrientedClimateData, from sradDir to
	 * tanSunWallAzimuth.
	 */
	public static final int idPress = 0;
	public static final int idTeta = 1;
	public static final int idPhi = 2;
	public static final int idSRadDir = 3;
	public static final int idSRadDiff = 4;
	public static final int idSRadRefl = 5;
	public static final int idCRadAtm = 6;
	public static final int idCRadTerr = 7;
	public static final int idCRadRefl = 8;
	public static final int idDrivRain = 9;
	public static final int idHeatTransfer = 10;
	public static final int idCosSunAngle = 11;
	public static final int idCosWindAngle = 12;
	public static final int idTanSunHeight = 13;
	public static final int idTanSunWallAzimuth = 14;

	/**
	 * The wt codes run from 0 to 5 and are plain ints. Methods such as getClimateDataExt take an
	 * int named wallType.
	 */
	public static final int wtAIR = 0;
	public static final int wtBLACK = 1;
	public static final int wtWHITE = 2;
	public static final int wtGROUND = 3;
	public static final int wt50CM = 4;
	public static final int wt1M = 5;

	/**
	 * Only two ks codes exist, 0 and 1. pi_KLI_SIDE_climateSide names the pi slot whose name
	 * carries the same side token.
	 */
	public static final int ksOUTDOOR = 0;
	public static final int ksINDOOR = 1;

	/**
	 * The hc codes run from 0 to 4. hcCOUNT below is 5, one past hcUSER.
	 */
	public static final int hcCLASS1 = 0;
	public static final int hcCLASS2 = 1;
	public static final int hcCLASS3 = 2;
	public static final int hcCLASS4 = 3;
	public static final int hcUSER = 4;

	/**
	 * The as codes are three values from 0 to 2.
	 */
	public static final int asHEAT = 0;
	public static final int asAC = 1;
	public static final int asACDEHUM = 2;

	/**
	 * Status codes follow, in no numeric order, mixed with three count constants. Negative and
	 * positive values both occur, and SUCCESS is 0. Each int-returning wrapper hands the native
	 * result back unchanged, so callers compare it against these names.
	 */
	public static final int START_BEYOND_EOF_DATA = 43;
	public static final int INVALID_HUMIDITY_CLASS = -13;
	public static final int START_BEFORE_DATA = 7;
	/**
	 * WUFI_CLI_FALSE shares the value 0 with SUCCESS, so a result of 0 can only be read by knowing
	 * which call produced it.
	 */
	public static final int WUFI_CLI_FALSE = 0;
	public static final int WJD_MONTH = 103;
	/**
	 * mlCOUNT (5) belongs to the ml codes above, not to the status codes, although it sits among
	 * them.
	 */
	public static final int mlCOUNT = 5;
	public static final int NO_UTC = 14;
	public static final int INVALID_LONGITUDE = -33;
	public static final int hcCOUNT = 5;
	public static final int WJD_INV_HOUR = 101;
	public static final int WJD_DAY_OUT_OF_RANGE = 104;
	public static final int INVALIDPARENT = -97;
	public static final int NO_LATITUDE = 15;
	public static final int WJD_DAY_OUT_OF_RANGE_4 = 107;
	/**
	 * piCOUNT (36) is one past pi_int_epwGroundTempDepth (35), the highest pi index.
	 */
	public static final int piCOUNT = 36;
	public static final int NO_LONGITUDE = 16;
	public static final int WJD_DAY_OUT_OF_RANGE_3 = 106;
	public static final int WJD_DAY_OUT_OF_RANGE_2 = 105;
	public static final int INDEXERROR = -98;
	public static final int INVALID_LATITUDE = -32;
	public static final int INVALID_NUMBER_OF_COLUMNS = -31;
	public static final int INVALID_MOISTURE_LOAD = -14;
	public static final int EINIT = 30;
	public static final int NO_CLOUDINDEX = 13;
	public static final int NO_TEMP = 11;
	public static final int PARAMCOUNTLT1 = -95;
	public static final int INVALID_HEIGHT = -35;
	public static final int ESEEK = 40;
	public static final int WJD_INV_DATE = 111;
	public static final int WUFI_CLI_TRUE = 1;
	public static final int INVALID_IDENTIFIER = -30;
	public static final int NO_HEIGHTNN = 17;
	public static final int NOSUCHFILE = 20;
	public static final int NO_SUCH_VALUE = 21;
	public static final int WJD_NO_DATE_2 = 109;
	public static final int WJD_NO_DATE_3 = 110;
	/**
	 * SUCCESS is 0 and FAILURE is -99. Every int-returning wrapper in this class returns whatever
	 * the native side produced, without mapping it to these values.
	 */
	public static final int SUCCESS = 0;
	public static final int WJD_YEAR = 102;
	public static final int FAILURE = -99;
	public static final int INVALID_DUTC = -34;
	public static final int NOTIMPLEMENTED = -100;
	public static final int NO_HUM = 12;
	public static final int INVALIDPARAMS = -96;
	public static final int NOT_AVAILABLE = 25;
	public static final int WJD_NO_DATE = 108;

	// loads the native climate library; failures are only logged
	static {
		// Runs the load through AccessController.doPrivileged. When a security manager is
		// installed, this makes the load use the permissions of this class rather than those of
		// every caller on the stack.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				// Only Exception is caught. An Error thrown during the load is not an Exception,
				// so it passes through the initializer and makes class initialization fail.
				try {
					// Only the base name "wuficlimate" is passed. How it becomes a platform
					// library file and where it is searched for is decided inside
					// LoadLibrary.load.
					LoadLibrary.load("wuficlimate");
				} catch (Exception e) {
					// A failure is written both to standard error and to the slf4j logger, and
					// then class initialization goes on. After that, a call to any native method
					// here throws UnsatisfiedLinkError, because no implementation was linked.
					e.printStackTrace();
					LoggerFactory.getLogger(libWUFIClimate.class).error(e.getMessage(), e);
				}
				// PrivilegedAction must return a value, but the result of doPrivileged is not
				// used, so null is enough.
				return null;
			}
		});
	}

	/**
	 * Takes an int, such as one of the status values above, and returns a String built on the
	 * native side. No climate handle is needed.
	 */
	public static synchronized native String decodeError(int error);

	/**
	 * Takes the long handle directly and returns an int. With no buffers to convert, the public
	 * method is itself the native method and has no wrapper.
	 */
	public static synchronized native int getFaultyLineNumber(long pointer);

	/**
	 * Buffer overload for getParamInfo. For each buffer the wrapper decides whether it is direct.
	 * A direct buffer is passed as it is, with getDirectBufferByteOffset. A heap buffer is
	 * replaced by its backing array, with getIndirectBufferByteOffset. Either way the native side
	 * receives an object, a byte offset and a flag saying which of the two it received.
	 */
	public static synchronized void getParamInfo(String fname,
			java.nio.IntBuffer nparams, java.nio.IntBuffer params) {
		// Each buffer is tested on its own, so a direct nparams can be passed alongside a
		// heap-backed params, or the other way round.
		boolean nparams_is_direct = Buffers.isDirect(nparams);
		boolean params_is_direct = Buffers.isDirect(params);
		// The file name goes through as a Java String, and the two IntBuffers each become a
		// triple. The returned value is void, so any result is only visible in the buffers
		// afterwards.
		getParamInfo1(fname, nparams_is_direct ? nparams : Buffers
				.getArray(nparams), nparams_is_direct ? Buffers
				.getDirectBufferByteOffset(nparams) : Buffers
				.getIndirectBufferByteOffset(nparams), nparams_is_direct,
				params_is_direct ? params : Buffers.getArray(params),
				params_is_direct ? Buffers.getDirectBufferByteOffset(params)
						: Buffers.getIndirectBufferByteOffset(params),
				params_is_direct);
	}

	/**
	 * Not synchronized itself. In this class it is called only from the two synchronized
	 * getParamInfo overloads, which hold the class lock around it.
	 */
	private static native void getParamInfo1(String fname,
			Object nparams_array, int nparams_byte_offset,
			boolean nparams_is_direct, Object params_array,
			int params_byte_offset, boolean params_is_direct);

	// array offsets are element indices; the native side expects byte offsets
	public static synchronized void getParamInfo(String fname, int[] nparams,
			int nparams_offset, int[] params, int params_offset) {
		// Only the upper bound is checked. An offset equal to or past the length throws, for
		// example offset 3 on an int[3]. A null array skips the check and goes to native as null,
		// and a negative offset passes through scaled, so -1 becomes -4.
		if (nparams != null && (nparams.length <= nparams_offset))
			throw new RuntimeException(
					"array offset argument \"nparams_offset\" ("
							+ nparams_offset + ") equals or exceeds array length ("
							+ nparams.length + ")");
		if (params != null && (params.length <= params_offset))
			throw new RuntimeException("array offset argument \"params_offset\" ("
					+ params_offset + ") equals or exceeds array length ("
					+ params.length + ")");
		// Element offsets become byte offsets at 4 bytes per int. For example, nparams_offset 2
		// becomes byte offset 8 and params_offset 5 becomes byte offset 20. The false flags tell
		// native to treat both objects as arrays.
		getParamInfo1(fname, nparams, 4 * nparams_offset, false, params,
				4 * params_offset, false);
	}

	/**
	 * Three buffers of different element types are converted independently. fname is a ByteBuffer,
	 * count is an IntBuffer and info is a DoubleBuffer. The int result from native is returned
	 * unchanged.
	 */
	public static synchronized int getInfoToParam(java.nio.ByteBuffer fname,
			int param, java.nio.IntBuffer count,
			DoubleBuffer info) {
		// The three direct flags are computed before the call, so each one matches the object
		// chosen for its slot in the argument list.
		boolean fname_is_direct = Buffers.isDirect(fname);
		boolean count_is_direct = Buffers.isDirect(count);
		boolean info_is_direct = Buffers.isDirect(info);
		return getInfoToParam1(
				fname_is_direct ? fname : Buffers
						.getArray(fname),
				fname_is_direct ? Buffers
						.getDirectBufferByteOffset(fname) : Buffers
						.getIndirectBufferByteOffset(fname),
				fname_is_direct, param,
				count_is_direct ? count : Buffers
						.getArray(count),
				count_is_direct ? Buffers
						.getDirectBufferByteOffset(count) : Buffers
						.getIndirectBufferByteOffset(count),
				count_is_direct,
				info_is_direct ? info : Buffers
						.getArray(info),
				info_is_direct ? Buffers
						.getDirectBufferByteOffset(info) : Buffers
						.getIndirectBufferByteOffset(info),
				info_is_direct);
	}

	/**
	 * The argument order is fname triple, then param, then count triple, then info triple. A
	 * wrapper that changes this order must change both overloads together.
	 */
	private static native int getInfoToParam1(Object fname_array,
			int fname_byte_offset, boolean fname_is_direct,
			int param, Object count_array,
			int count_byte_offset, boolean count_is_direct,
			Object info_array, int info_byte_offset,
			boolean info_is_direct);

	/**
	 * Array overload of getInfoToParam, with the name passed as a byte array instead of a String.
	 */
	public static synchronized int getInfoToParam(byte[] fname,
			int fname_offset, int param, int[] count,
			int count_offset, double[] info,
			int info_offset) {
		// Each of the three arrays is checked in turn, and the first offset past its length throws
		// before any native call is made.
		if (fname != null && (fname.length <= fname_offset))
			throw new RuntimeException(
					"array offset argument \"fname_offset\" ("
							+ fname_offset
							+ ") equals or exceeds array length ("
							+ fname.length + ")");
		if (count != null && (count.length <= count_offset))
			throw new RuntimeException(
					"array offset argument \"count_offset\" ("
							+ count_offset
							+ ") equals or exceeds array length ("
							+ count.length + ")");
		if (info != null
				&& (info.length <= info_offset))
			throw new RuntimeException(
					"array offset argument \"info_offset\" ("
							+ info_offset
							+ ") equals or exceeds array length ("
							+ info.length + ")");
		// fname_offset goes through unscaled, because a byte is one byte. count_offset is
		// multiplied by 4 and info_offset by 8. For example, offsets 1, 1 and 1 reach native as
		// byte offsets 1, 4 and 8.
		return getInfoToParam1(fname, fname_offset, false, param,
				count, 4 * count_offset, false, info,
				8 * info_offset, false);
	}

	/**
	 * Buffer overload of setClimateFile. The id LongBuffer and the params DoubleBuffer become
	 * triples, while fname and nparams go through as plain values. Java does not compare nparams
	 * with the space left in params, so the buffer must already hold at least nparams values from
	 * its position.
	 */
	public static synchronized int setClimateFile(java.nio.LongBuffer id,
			String fname, int nparams, DoubleBuffer params) {
		boolean id_is_direct = Buffers.isDirect(id);
		boolean params_is_direct = Buffers.isDirect(params);
		// The id triple comes first and the params triple last, with fname and nparams between
		// them. The native declaration below has the same order.
		return setClimateFile1(
				id_is_direct ? id : Buffers.getArray(id),
				id_is_direct ? Buffers.getDirectBufferByteOffset(id)
						: Buffers.getIndirectBufferByteOffset(id),
				id_is_direct, fname, nparams,
				params_is_direct ? params : Buffers
						.getArray(params),
				params_is_direct ? Buffers
						.getDirectBufferByteOffset(params) : Buffers
						.getIndirectBufferByteOffset(params),
				params_is_direct);
	}

	/**
	 * In this class it is reached only through the two synchronized setClimateFile overloads.
	 */
	private static native int setClimateFile1(Object id_array,
			int id_byte_offset, boolean id_is_direct, String fname,
			int nparams, Object params_array,
			int params_byte_offset, boolean params_is_direct);

	/**
	 * Array overload of setClimateFile. id is a long[], so its offset is scaled by 8 like the
	 * double offsets.
	 */
	public static synchronized int setClimateFile(long[] id, int id_offset,
			String fname, int nparams, double[] params,
			int params_offset) {
		// As in the other wrappers, a null id array skips the bounds check and is passed on as
		// null.
		if (id != null && (id.length <= id_offset))
			throw new RuntimeException("array offset argument \"id_offset\" ("
					+ id_offset + ") equals or exceeds array length ("
					+ id.length + ")");
		if (params != null
				&& (params.length <= params_offset))
			throw new RuntimeException(
					"array offset argument \"params_offset\" ("
							+ params_offset
							+ ") equals or exceeds array length ("
							+ params.length + ")");
		// Both scalings are 8, because long and double are each 8 bytes. For example, id_offset 1
		// becomes 8 and params_offset 4 becomes 32. In int arithmetic, 8 times any offset above
		// 268435455 wraps around.
		return setClimateFile1(id, 8 * id_offset, false, fname,
				nparams, params, 8 * params_offset, false);
	}

	/**
	 * Same shape as the buffer overload of getParamInfo, but keyed by an int kind instead of a
	 * file name.
	 */
	public static synchronized void getParamInfoDerivated(int kind,
			java.nio.IntBuffer nparams, java.nio.IntBuffer params) {
		boolean nparams_is_direct = Buffers.isDirect(nparams);
		boolean params_is_direct = Buffers.isDirect(params);
		// The conversion is the same as in getParamInfo, so both IntBuffers reach native as
		// object, byte offset and direct flag.
		getParamInfoDerivated1(kind, nparams_is_direct ? nparams : Buffers
				.getArray(nparams), nparams_is_direct ? Buffers
				.getDirectBufferByteOffset(nparams) : Buffers
				.getIndirectBufferByteOffset(nparams), nparams_is_direct,
				params_is_direct ? params : Buffers.getArray(params),
				params_is_direct ? Buffers.getDirectBufferByteOffset(params)
						: Buffers.getIndirectBufferByteOffset(params),
				params_is_direct);
	}

	/**
	 * In this class it is reached only from the two synchronized getParamInfoDerivated overloads.
	 */
	private static native void getParamInfoDerivated1(int kind,
			Object nparams_array, int nparams_byte_offset,
			boolean nparams_is_direct, Object params_array,
			int params_byte_offset, boolean params_is_direct);

	/**
	 * Array overload of getParamInfoDerivated. Both arrays are int[], so both offsets are scaled
	 * by 4.
	 */
	public static synchronized void getParamInfoDerivated(int kind,
			int[] nparams, int nparams_offset, int[] params, int params_offset) {
		if (nparams != null && (nparams.length <= nparams_offset))
			throw new RuntimeException(
					"array offset argument \"nparams_offset\" ("
							+ nparams_offset + ") equals or exceeds array length ("
							+ nparams.length + ")");
		if (params != null && (params.length <= params_offset))
			throw new RuntimeException("array offset argument \"params_offset\" ("
					+ params_offset + ") equals or exceeds array length ("
					+ params.length + ")");
		// For example, nparams_offset 0 and params_offset 3 reach native as 0 and 12.
		getParamInfoDerivated1(kind, nparams, 4 * nparams_offset, false, params,
				4 * params_offset, false);
	}

	/**
	 * Works like setClimateFile, except that it takes a parent long and an int kind where
	 * setClimateFile takes a file name. The id and params buffers are converted in the same way.
	 */
	public static synchronized int setClimateDerivated(
			java.nio.LongBuffer id, long parent, int kind,
			int nparams, DoubleBuffer params) {
		boolean id_is_direct = Buffers.isDirect(id);
		boolean params_is_direct = Buffers.isDirect(params);
		// parent, kind and nparams sit between the id triple and the params triple, matching the
		// native declaration below.
		return setClimateDerivated1(
				id_is_direct ? id : Buffers.getArray(id),
				id_is_direct ? Buffers.getDirectBufferByteOffset(id)
						: Buffers.getIndirectBufferByteOffset(id),
				id_is_direct, parent, kind, nparams,
				params_is_direct ? params : Buffers
						.getArray(params),
				params_is_direct ? Buffers
						.getDirectBufferByteOffset(params) : Buffers
						.getIndirectBufferByteOffset(params),
				params_is_direct);
	}

	/**
	 * In this class it is reached only from the two synchronized setClimateDerivated overloads.
	 */
	private static native int setClimateDerivated1(Object id_array,
			int id_byte_offset, boolean id_is_direct, long parent,
			int kind, int nparams, Object params_array,
			int params_byte_offset, boolean params_is_direct);

	/**
	 * Array overload of setClimateDerivated, with long[] id and double[] params, both scaled by 8.
	 */
	public static synchronized int setClimateDerivated(long[] id,
			int id_offset, long parent, int kind, int nparams,
			double[] params, int params_offset) {
		if (id != null && (id.length <= id_offset))
			throw new RuntimeException("array offset argument \"id_offset\" ("
					+ id_offset + ") equals or exceeds array length ("
					+ id.length + ")");
		if (params != null && (params.length <= params_offset))
			throw new RuntimeException(
					"array offset argument \"params_offset\" ("
							+ params_offset
							+ ") equals or exceeds array length ("
							+ params.length + ")");
		// For example, id_offset 2 and params_offset 1 reach native as 16 and 8.
		return setClimateDerivated1(id, 8 * id_offset, false, parent,
				kind, nparams, params, 8 * params_offset,
				false);
	}

	/**
	 * Methods ending in S take a climate handle as first parameter.
	 */
	public static synchronized native int startCalcS(long pClimate, int calcMode,
			int startStep, int endstep,
			double timeStep);

	/**
	 * Takes the climate handle and two DoubleBuffers. The order is longitude first, then latitude,
	 * which is the reverse of setGeoData's parameter list.
	 */
	public static synchronized int getLongitudeLatitude(long pClimate,
			DoubleBuffer longitude, DoubleBuffer latitude) {
		boolean longitude_is_direct = Buffers.isDirect(longitude);
		boolean latitude_is_direct = Buffers.isDirect(latitude);
		// Each buffer becomes a triple. The int result from native is returned unchanged.
		return getLongitudeLatitude1(pClimate,
				longitude_is_direct ? longitude : Buffers.getArray(longitude),
				longitude_is_direct ? Buffers
						.getDirectBufferByteOffset(longitude) : Buffers
						.getIndirectBufferByteOffset(longitude),
				longitude_is_direct,
				latitude_is_direct ? latitude : Buffers.getArray(latitude),
				latitude_is_direct ? Buffers
						.getDirectBufferByteOffset(latitude) : Buffers
						.getIndirectBufferByteOffset(latitude),
				latitude_is_direct);
	}

	/**
	 * In this class it is reached only through the two getLongitudeLatitude overloads.
	 */
	private static native int getLongitudeLatitude1(long pClimate,
			Object longitude_array, int longitude_byte_offset,
			boolean longitude_is_direct, Object latitude_array,
			int latitude_byte_offset, boolean latitude_is_direct);

	/**
	 * Array overload of getLongitudeLatitude. Each array needs at least offset + 1 elements to
	 * pass the check.
	 */
	public static synchronized int getLongitudeLatitude(long pClimate,
			double[] longitude, int longitude_offset, double[] latitude,
			int latitude_offset) {
		if (longitude != null && (longitude.length <= longitude_offset))
			throw new RuntimeException(
					"array offset argument \"longitude_offset\" ("
							+ longitude_offset
							+ ") equals or exceeds array length ("
							+ longitude.length + ")");
		if (latitude != null && (latitude.length <= latitude_offset))
			throw new RuntimeException(
					"array offset argument \"latitude_offset\" ("
							+ latitude_offset
							+ ") equals or exceeds array length ("
							+ latitude.length + ")");
		// Both offsets are scaled by 8 for doubles. For example, longitude_offset 1 becomes 8.
		return getLongitudeLatitude1(pClimate, longitude, 8 * longitude_offset,
				false, latitude, 8 * latitude_offset, false);
	}

	/**
	 * Only scalars are passed, so the public method is the native method. Note the order: latitude
	 * before longitude, followed by heightNN and dUTC.
	 */
	public static synchronized native int setGeoData(long pClimate,
			double latitude,
			double longitude, double heightNN, double dUTC);

	/**
	 * Returns a String produced by native for the given handle, with no buffer involved.
	 */
	public static synchronized native String getStationName(long pClimate);

	/**
	 * Like getStationName, this returns a String for the handle directly from native.
	 */
	public static synchronized native String getFileName(long pClimate);

	/**
	 * Takes the same parameters as startCalcS but without a climate handle.
	 */
	public static synchronized native int startCalc(int calcMode, int startStep,
			int endstep, double timeStep);

	/**
	 * Takes the handle and one IntBuffer, which travels to native as a triple.
	 */
	public static synchronized int getNumberOfTimeStepsS(long pClimate,
			java.nio.IntBuffer nts) {
		boolean nts_is_direct = Buffers.isDirect(nts);
		return getNumberOfTimeStepsS1(pClimate,
				nts_is_direct ? nts : Buffers.getArray(nts),
				nts_is_direct ? Buffers
						.getDirectBufferByteOffset(nts) : Buffers
						.getIndirectBufferByteOffset(nts),
				nts_is_direct);
	}

	/**
	 * In this class it is reached only through the two getNumberOfTimeStepsS overloads.
	 */
	private static native int getNumberOfTimeStepsS1(long pClimate,
			Object nts_array, int nts_byte_offset,
			boolean nts_is_direct);

	/**
	 * Array overload of getNumberOfTimeStepsS. nts_offset must be below nts.length, and it is
	 * scaled by 4.
	 */
	public static synchronized int getNumberOfTimeStepsS(long pClimate,
			int[] nts, int nts_offset) {
		if (nts != null && (nts.length <= nts_offset))
			throw new RuntimeException("array offset argument \"nts_offset\" ("
					+ nts_offset
					+ ") equals or exceeds array length ("
					+ nts.length + ")");
		// For example, nts_offset 3 on an int[4] passes the check and reaches native as byte
		// offset 12.
		return getNumberOfTimeStepsS1(pClimate, nts, 4 * nts_offset, false);
	}

	/**
	 * Advances with a timeStep and an int index for the given handle. The int result is returned
	 * unchanged.
	 */
	public static synchronized native int nextTimeStepS(long pClimate,
			double timeStep,
			int timeStepIndex);

	/**
	 * Takes the same parameters as nextTimeStepS but without a handle.
	 */
	public static synchronized native int nextTimeStep(double timeStep,
			int timeStepIndex);

	/**
	 * Three DoubleBuffers in the order press, theta, phi, which is the same order as idPress,
	 * idTeta and idPhi (0 to 2).
	 */
	public static synchronized int getClimateData(long pClimate,
			DoubleBuffer press,
			DoubleBuffer theta, DoubleBuffer phi) {
		boolean press_is_direct = Buffers.isDirect(press);
		boolean theta_is_direct = Buffers.isDirect(theta);
		boolean phi_is_direct = Buffers.isDirect(phi);
		// The three triples follow the handle in order. A mix of direct and heap buffers is
		// allowed.
		return getClimateData1(pClimate,
				press_is_direct ? press : Buffers
						.getArray(press),
				press_is_direct ? Buffers
						.getDirectBufferByteOffset(press) : Buffers
						.getIndirectBufferByteOffset(press),
				press_is_direct,
				theta_is_direct ? theta : Buffers
						.getArray(theta),
				theta_is_direct ? Buffers
						.getDirectBufferByteOffset(theta) : Buffers
						.getIndirectBufferByteOffset(theta),
				theta_is_direct,
				phi_is_direct ? phi : Buffers.getArray(phi),
				phi_is_direct ? Buffers.getDirectBufferByteOffset(phi)
						: Buffers.getIndirectBufferByteOffset(phi),
				phi_is_direct);
	}

	/**
	 * In this class it is reached only through the two getClimateData overloads.
	 */
	private static native int getClimateData1(long pClimate,
			Object press_array, int press_byte_offset,
			boolean press_is_direct, Object theta_array,
			int theta_byte_offset, boolean theta_is_direct,
			Object phi_array, int phi_byte_offset,
			boolean phi_is_direct);

	/**
	 * Array overload of getClimateData. The three checks run in parameter order, and the first one
	 * to fail stops the call before native is reached.
	 */
	public static synchronized int getClimateData(long pClimate,
			double[] press, int press_offset,
			double[] theta, int theta_offset, double[] phi,
			int phi_offset) {
		if (press != null && (press.length <= press_offset))
			throw new RuntimeException(
					"array offset argument \"press_offset\" ("
							+ press_offset
							+ ") equals or exceeds array length ("
							+ press.length + ")");
		if (theta != null && (theta.length <= theta_offset))
			throw new RuntimeException(
					"array offset argument \"theta_offset\" ("
							+ theta_offset
							+ ") equals or exceeds array length ("
							+ theta.length + ")");
		if (phi != null && (phi.length <= phi_offset))
			throw new RuntimeException("array offset argument \"phi_offset\" ("
					+ phi_offset + ") equals or exceeds array length ("
					+ phi.length + ")");
		// All three offsets are scaled by 8. For example, press_offset 0, theta_offset 1 and
		// phi_offset 2 become 0, 8 and 16.
		return getClimateData1(pClimate, press, 8 * press_offset,
				false, theta, 8 * theta_offset, false, phi,
				8 * phi_offset, false);
	}

	/**
	 * Wall geometry and outdoorSRadReduction go through as scalars, and count goes with an index
	 * IntBuffer and a data DoubleBuffer. Java does not check count against the remaining space in
	 * either buffer.
	 */
	public static synchronized int getClimateDataExt(long pClimate,
			int wallType,
			double wallAzimut, double wallInclination, double wallWidth,
			double outdoorSRadReduction, int count,
			java.nio.IntBuffer index, DoubleBuffer data) {
		boolean index_is_direct = Buffers.isDirect(index);
		boolean data_is_direct = Buffers.isDirect(data);
		// Everything before count goes through unchanged. Only index and data are turned into
		// triples.
		return getClimateDataExt1(pClimate, wallType, wallAzimut,
				wallInclination, wallWidth, outdoorSRadReduction, count,
				index_is_direct ? index : Buffers.getArray(index),
				index_is_direct ? Buffers.getDirectBufferByteOffset(index)
						: Buffers.getIndirectBufferByteOffset(index),
				index_is_direct,
				data_is_direct ? data : Buffers.getArray(data),
				data_is_direct ? Buffers.getDirectBufferByteOffset(data)
						: Buffers.getIndirectBufferByteOffset(data),
				data_is_direct);
	}

	/**
	 * In this class it is reached only through the two getClimateDataExt overloads.
	 */
	private static native int getClimateDataExt1(long pClimate, int wallType,
			double wallAzimut, double wallInclination, double wallWidth,
			double outdoorSRadReduction, int count, Object index_array,
			int index_byte_offset, boolean index_is_direct,
			Object data_array, int data_byte_offset,
			boolean data_is_direct);

	/**
	 * Array overload of getClimateDataExt. index is an int[] and data is a double[], so their
	 * offsets are scaled differently.
	 */
	public static synchronized int getClimateDataExt(long pClimate,
			int wallType,
			double wallAzimut, double wallInclination, double wallWidth,
			double outdoorSRadReduction, int count,
			int[] index, int index_offset, double[] data, int data_offset) {
		// Only the index offset is checked against the array length here. count is not compared
		// with the space left after the offset.
		if (index != null && (index.length <= index_offset))
			throw new RuntimeException("array offset argument \"index_offset\" ("
					+ index_offset
					+ ") equals or exceeds array length ("
					+ index.length + ")");
		if (data != null && (data.length <= data_offset))
			throw new RuntimeException(
					"array offset argument \"data_offset\" (" + data_offset
							+ ") equals or exceeds array length ("
							+ data.length + ")");
		// index is scaled by 4 and data by 8. For example, offsets 2 and 2 reach native as 8 and
		// 16.
		return getClimateDataExt1(pClimate, wallType, wallAzimut,
				wallInclination, wallWidth, outdoorSRadReduction, count, index,
				4 * index_offset, false, data, 8 * data_offset, false);
	}

	/**
	 * Same form as getClimateDataExt, but the single outdoorSRadReduction is replaced by five
	 * doubles: leeWidth, htConv, htRad, wfLuv and wfLee. The order of the five must match the
	 * native declaration exactly, because all of them are doubles and a swap would not cause a
	 * compile error.
	 */
	public static synchronized int getClimateDataExt2(long pClimate,
			int wallType,
			double wallAzimut, double wallInclination, double wallWidth,
			double leeWidth, double htConv, double htRad,
			double wfLuv, double wfLee, int count, java.nio.IntBuffer index,
			DoubleBuffer data) {
		boolean index_is_direct = Buffers.isDirect(index);
		boolean data_is_direct = Buffers.isDirect(data);
		// The wall scalars and the five extra doubles go through in declaration order, followed by
		// count and the two triples.
		return getClimateDataExt21(pClimate, wallType, wallAzimut,
				wallInclination, wallWidth, leeWidth, htConv, htRad, wfLuv,
				wfLee, count, index_is_direct ? index : Buffers.getArray(index),
				index_is_direct ? Buffers.getDirectBufferByteOffset(index)
						: Buffers.getIndirectBufferByteOffset(index),
				index_is_direct,
				data_is_direct ? data : Buffers.getArray(data),
				data_is_direct ? Buffers.getDirectBufferByteOffset(data)
						: Buffers.getIndirectBufferByteOffset(data),
				data_is_direct);
	}

	/**
	 * In this class it is reached only through the two getClimateDataExt2 overloads.
	 */
	private static native int getClimateDataExt21(long pClimate, int wallType,
			double wallAzimut, double wallInclination, double wallWidth,
			double leeWidth, double htConv, double htRad, double wfLuv,
			double wfLee, int count, Object index_array,
			int index_byte_offset, boolean index_is_direct,
			Object data_array, int data_byte_offset,
			boolean data_is_direct);

	/**
	 * Array overload of getClimateDataExt2, with the same bounds checks and scaling as
	 * getClimateDataExt.
	 */
	public static synchronized int getClimateDataExt2(long pClimate,
			int wallType,
			double wallAzimut, double wallInclination, double wallWidth,
			double leeWidth, double htConv, double htRad,
			double wfLuv, double wfLee, int count, int[] index,
			int index_offset, double[] data, int data_offset) {
		if (index != null && (index.length <= index_offset))
			throw new RuntimeException("array offset argument \"index_offset\" ("
					+ index_offset
					+ ") equals or exceeds array length ("
					+ index.length + ")");
		if (data != null && (data.length <= data_offset))
			throw new RuntimeException(
					"array offset argument \"data_offset\" (" + data_offset
							+ ") equals or exceeds array length ("
							+ data.length + ")");
		// As in getClimateDataExt, index_offset is multiplied by 4 and data_offset by 8.
		return getClimateDataExt21(pClimate, wallType, wallAzimut,
				wallInclination, wallWidth, leeWidth, htConv, htRad, wfLuv,
				wfLee, count, index, 4 * index_offset, false, data,
				8 * data_offset, false);
	}

	/**
	 * Takes the same scalars as getClimateDataExt, followed by twelve DoubleBuffers. Their order
	 * follows idSRadDir to idTanSunWallAzimuth (3 to 14).
	 */
	public static synchronized int getOrientedClimateData(long pClimate,
			int wallType,
			double wallAzimut, double wallInclination, double wallWidth,
			double outdoorSRadReduction, DoubleBuffer sradDir,
			DoubleBuffer sradDiff, DoubleBuffer sradRefl,
			DoubleBuffer cradAtm, DoubleBuffer cradTerr,
			DoubleBuffer cradRefl, DoubleBuffer drivRain,
			DoubleBuffer HeatTransfer, DoubleBuffer cosSunAngle,
			DoubleBuffer cosWindAngle, DoubleBuffer tanSunHeight,
			DoubleBuffer tanSunWallAzimuth) {
		// Twelve separate direct flags let each output be direct or heap-backed on its own.
		boolean sradDir_is_direct = Buffers.isDirect(sradDir);
		boolean sradDiff_is_direct = Buffers.isDirect(sradDiff);
		boolean sradRefl_is_direct = Buffers.isDirect(sradRefl);
		boolean cradAtm_is_direct = Buffers.isDirect(cradAtm);
		boolean cradTerr_is_direct = Buffers.isDirect(cradTerr);
		boolean cradRefl_is_direct = Buffers.isDirect(cradRefl);
		boolean drivRain_is_direct = Buffers.isDirect(drivRain);
		boolean HeatTransfer_is_direct = Buffers.isDirect(HeatTransfer);
		boolean cosSunAngle_is_direct = Buffers.isDirect(cosSunAngle);
		boolean cosWindAngle_is_direct = Buffers.isDirect(cosWindAngle);
		boolean tanSunHeight_is_direct = Buffers.isDirect(tanSunHeight);
		boolean tanSunWallAzimuth_is_direct = Buffers.isDirect(tanSunWallAzimuth);
		// The twelve triples follow the six scalars, making 42 arguments after the handle. Moving
		// one buffer in this list without moving it in the native declaration would send data to
		// the wrong slot.
		return getOrientedClimateData1(pClimate, wallType, wallAzimut,
				wallInclination, wallWidth, outdoorSRadReduction,
				sradDir_is_direct ? sradDir : Buffers.getArray(sradDir),
				sradDir_is_direct ? Buffers.getDirectBufferByteOffset(sradDir)
						: Buffers.getIndirectBufferByteOffset(sradDir),
				sradDir_is_direct,
				sradDiff_is_direct ? sradDiff : Buffers.getArray(sradDiff),
				sradDiff_is_direct ? Buffers.getDirectBufferByteOffset(sradDiff)
						: Buffers.getIndirectBufferByteOffset(sradDiff),
				sradDiff_is_direct,
				sradRefl_is_direct ? sradRefl : Buffers.getArray(sradRefl),
				sradRefl_is_direct ? Buffers.getDirectBufferByteOffset(sradRefl)
						: Buffers.getIndirectBufferByteOffset(sradRefl),
				sradRefl_is_direct,
				cradAtm_is_direct ? cradAtm : Buffers.getArray(cradAtm),
				cradAtm_is_direct ? Buffers.getDirectBufferByteOffset(cradAtm)
						: Buffers.getIndirectBufferByteOffset(cradAtm),
				cradAtm_is_direct,
				cradTerr_is_direct ? cradTerr : Buffers.getArray(cradTerr),
				cradTerr_is_direct ? Buffers.getDirectBufferByteOffset(cradTerr)
						: Buffers.getIndirectBufferByteOffset(cradTerr),
				cradTerr_is_direct,
				cradRefl_is_direct ? cradRefl : Buffers.getArray(cradRefl),
				cradRefl_is_direct ? Buffers.getDirectBufferByteOffset(cradRefl)
						: Buffers.getIndirectBufferByteOffset(cradRefl),
				cradRefl_is_direct,
				drivRain_is_direct ? drivRain : Buffers.getArray(drivRain),
				drivRain_is_direct ? Buffers.getDirectBufferByteOffset(drivRain)
						: Buffers.getIndirectBufferByteOffset(drivRain),
				drivRain_is_direct,
				HeatTransfer_is_direct ? HeatTransfer : Buffers.getArray(HeatTransfer),
				HeatTransfer_is_direct ? Buffers.getDirectBufferByteOffset(HeatTransfer)
						: Buffers.getIndirectBufferByteOffset(HeatTransfer),
				HeatTransfer_is_direct,
				cosSunAngle_is_direct ? cosSunAngle : Buffers
						.getArray(cosSunAngle),
				cosSunAngle_is_direct ? Buffers
						.getDirectBufferByteOffset(cosSunAngle) : Buffers
						.getIndirectBufferByteOffset(cosSunAngle),
				cosSunAngle_is_direct,
				cosWindAngle_is_direct ? cosWindAngle : Buffers
						.getArray(cosWindAngle),
				cosWindAngle_is_direct ? Buffers
						.getDirectBufferByteOffset(cosWindAngle) : Buffers
						.getIndirectBufferByteOffset(cosWindAngle),
				cosWindAngle_is_direct,
				tanSunHeight_is_direct ? tanSunHeight : Buffers
						.getArray(tanSunHeight),
				tanSunHeight_is_direct ? Buffers
						.getDirectBufferByteOffset(tanSunHeight) : Buffers
						.getIndirectBufferByteOffset(tanSunHeight),
				tanSunHeight_is_direct,
				tanSunWallAzimuth_is_direct ? tanSunWallAzimuth : Buffers
						.getArray(tanSunWallAzimuth),
				tanSunWallAzimuth_is_direct ? Buffers
						.getDirectBufferByteOffset(tanSunWallAzimuth) : Buffers
						.getIndirectBufferByteOffset(tanSunWallAzimuth),
				tanSunWallAzimuth_is_direct);
	}

	/**
	 * In this class it is reached only through the two getOrientedClimateData overloads.
	 */
	private static native int getOrientedClimateData1(long pClimate,
			int wallType, double wallAzimut, double wallInclination,
			double wallWidth, double outdoorSRadReduction,
			Object sradDir_array, int sradDir_byte_offset,
			boolean sradDir_is_direct, Object sradDiff_array,
			int sradDiff_byte_offset, boolean sradDiff_is_direct,
			Object sradRefl_array, int sradRefl_byte_offset,
			boolean sradRefl_is_direct, Object cradAtm_array,
			int cradAtm_byte_offset, boolean cradAtm_is_direct,
			Object cradTerr_array, int cradTerr_byte_offset,
			boolean cradTerr_is_direct, Object cradRefl_array,
			int cradRefl_byte_offset, boolean cradRefl_is_direct,
			Object drivRain_array, int drivRain_byte_offset,
			boolean drivRain_is_direct, Object HeatTransfer_array,
			int HeatTransfer_byte_offset, boolean HeatTransfer_is_direct,
			Object cosSunAngle_array, int cosSunAngle_byte_offset,
			boolean cosSunAngle_is_direct, Object cosWindAngle_array,
			int cosWindAngle_byte_offset, boolean cosWindAngle_is_direct,
			Object tanSunHeight_array, int tanSunHeight_byte_offset,
			boolean tanSunHeight_is_direct, Object tanSunWallAzimuth_array,
			int tanSunWallAzimuth_byte_offset, boolean tanSunWallAzimuth_is_direct);

	/**
	 * Array overload of getOrientedClimateData, with one array and one element offset for each of
	 * the twelve outputs.
	 */
	public static synchronized int getOrientedClimateData(long pClimate,
			int wallType,
			double wallAzimut, double wallInclination, double wallWidth,
			double outdoorSRadReduction, double[] sradDir,
			int sradDir_offset, double[] sradDiff, int sradDiff_offset,
			double[] sradRefl, int sradRefl_offset, double[] cradAtm,
			int cradAtm_offset, double[] cradTerr, int cradTerr_offset,
			double[] cradRefl, int cradRefl_offset, double[] drivRain,
			int drivRain_offset, double[] HeatTransfer, int HeatTransfer_offset,
			double[] cosSunAngle, int cosSunAngle_offset,
			double[] cosWindAngle, int cosWindAngle_offset,
			double[] tanSunHeight, int tanSunHeight_offset,
			double[] tanSunWallAzimuth, int tanSunWallAzimuth_offset) {
		// The twelve checks run in parameter order. The first out-of-range offset throws, and
		// nothing reaches native.
		if (sradDir != null && (sradDir.length <= sradDir_offset))
			throw new RuntimeException("array offset argument \"sradDir_offset\" ("
					+ sradDir_offset
					+ ") equals or exceeds array length ("
					+ sradDir.length + ")");
		if (sradDiff != null && (sradDiff.length <= sradDiff_offset))
			throw new RuntimeException(
					"array offset argument \"sradDiff_offset\" ("
							+ sradDiff_offset
							+ ") equals or exceeds array length ("
							+ sradDiff.length + ")");
		if (sradRefl != null && (sradRefl.length <= sradRefl_offset))
			throw new RuntimeException(
					"array offset argument \"sradRefl_offset\" ("
							+ sradRefl_offset
							+ ") equals or exceeds array length ("
							+ sradRefl.length + ")");
		if (cradAtm != null && (cradAtm.length <= cradAtm_offset))
			throw new RuntimeException("array offset argument \"cradAtm_offset\" ("
					+ cradAtm_offset + ") equals or exceeds array length ("
					+ cradAtm.length + ")");
		if (cradTerr != null && (cradTerr.length <= cradTerr_offset))
			throw new RuntimeException(
					"array offset argument \"cradTerr_offset\" ("
							+ cradTerr_offset
							+ ") equals or exceeds array length ("
							+ cradTerr.length + ")");
		if (cradRefl != null && (cradRefl.length <= cradRefl_offset))
			throw new RuntimeException(
					"array offset argument \"cradRefl_offset\" ("
							+ cradRefl_offset
							+ ") equals or exceeds array length ("
							+ cradRefl.length + ")");
		if (drivRain != null && (drivRain.length <= drivRain_offset))
			throw new RuntimeException(
					"array offset argument \"drivRain_offset\" ("
							+ drivRain_offset
							+ ") equals or exceeds array length ("
							+ drivRain.length + ")");
		if (HeatTransfer != null && (HeatTransfer.length <= HeatTransfer_offset))
			throw new RuntimeException(
					"array offset argument \"HeatTransfer_offset\" ("
							+ HeatTransfer_offset
							+ ") equals or exceeds array length ("
							+ HeatTransfer.length + ")");
		if (cosSunAngle != null && (cosSunAngle.length <= cosSunAngle_offset))
			throw new RuntimeException(
					"array offset argument \"cosSunAngle_offset\" ("
							+ cosSunAngle_offset
							+ ") equals or exceeds array length ("
							+ cosSunAngle.length + ")");
		if (cosWindAngle != null && (cosWindAngle.length <= cosWindAngle_offset))
			throw new RuntimeException(
					"array offset argument \"cosWindAngle_offset\" ("
							+ cosWindAngle_offset
							+ ") equals or exceeds array length ("
							+ cosWindAngle.length + ")");
		if (tanSunHeight != null && (tanSunHeight.length <= tanSunHeight_offset))
			throw new RuntimeException(
					"array offset argument \"tanSunHeight_offset\" ("
							+ tanSunHeight_offset
							+ ") equals or exceeds array length ("
							+ tanSunHeight.length + ")");
		if (tanSunWallAzimuth != null && (tanSunWallAzimuth.length <= tanSunWallAzimuth_offset))
			throw new RuntimeException(
					"array offset argument \"tanSunWallAzimuth_offset\" ("
							+ tanSunWallAzimuth_offset
							+ ") equals or exceeds array length ("
							+ tanSunWallAzimuth.length + ")");
		// All twelve offsets are scaled by 8. For example, an offset of 10 on any of them becomes
		// byte offset 80.
		return getOrientedClimateData1(pClimate, wallType, wallAzimut,
				wallInclination, wallWidth, outdoorSRadReduction, sradDir,
				8 * sradDir_offset, false, sradDiff, 8 * sradDiff_offset, false,
				sradRefl, 8 * sradRefl_offset, false, cradAtm, 8 * cradAtm_offset,
				false, cradTerr, 8 * cradTerr_offset, false, cradRefl,
				8 * cradRefl_offset, false, drivRain, 8 * drivRain_offset, false,
				HeatTransfer, 8 * HeatTransfer_offset, false, cosSunAngle,
				8 * cosSunAngle_offset, false, cosWindAngle,
				8 * cosWindAngle_offset, false, tanSunHeight,
				8 * tanSunHeight_offset, false, tanSunWallAzimuth,
				8 * tanSunWallAzimuth_offset, false);
	}

	/**
	 * Same output list as getOrientedClimateData, but with the five-double substitution used by
	 * getClimateDataExt2 (leeWidth, htConv, htRad, wfLuv, wfLee) in place of outdoorSRadReduction.
	 */
	public static synchronized int getOrientedClimateData2(long pClimate,
			int wallType,
			double wallAzimut, double wallInclination, double wallWidth,
			double leeWidth, double htConv, double htRad,
			double wfLuv, double wfLee, DoubleBuffer sradDir,
			DoubleBuffer sradDiff, DoubleBuffer sradRefl,
			DoubleBuffer cradAtm, DoubleBuffer cradTerr,
			DoubleBuffer cradRefl, DoubleBuffer drivRain,
			DoubleBuffer HeatTransfer, DoubleBuffer cosSunAngle,
			DoubleBuffer cosWindAngle, DoubleBuffer tanSunHeight,
			DoubleBuffer tanSunWallAzimuth) {
		// As in getOrientedClimateData, each of the twelve outputs is tested for directness on its
		// own.
		boolean sradDir_is_direct = Buffers.isDirect(sradDir);
		boolean sradDiff_is_direct = Buffers.isDirect(sradDiff);
		boolean sradRefl_is_direct = Buffers.isDirect(sradRefl);
		boolean cradAtm_is_direct = Buffers.isDirect(cradAtm);
		boolean cradTerr_is_direct = Buffers.isDirect(cradTerr);
		boolean cradRefl_is_direct = Buffers.isDirect(cradRefl);
		boolean drivRain_is_direct = Buffers.isDirect(drivRain);
		boolean HeatTransfer_is_direct = Buffers.isDirect(HeatTransfer);
		boolean cosSunAngle_is_direct = Buffers.isDirect(cosSunAngle);
		boolean cosWindAngle_is_direct = Buffers.isDirect(cosWindAngle);
		boolean tanSunHeight_is_direct = Buffers.isDirect(tanSunHeight);
		boolean tanSunWallAzimuth_is_direct = Buffers.isDirect(tanSunWallAzimuth);
		// There are ten scalars after the handle, then twelve triples. As with the other wrappers,
		// the order must match getOrientedClimateData21 exactly.
		return getOrientedClimateData21(pClimate, wallType, wallAzimut,
				wallInclination, wallWidth, leeWidth, htConv, htRad, wfLuv,
				wfLee,
				sradDir_is_direct ? sradDir : Buffers.getArray(sradDir),
				sradDir_is_direct ? Buffers.getDirectBufferByteOffset(sradDir)
						: Buffers.getIndirectBufferByteOffset(sradDir),
				sradDir_is_direct,
				sradDiff_is_direct ? sradDiff : Buffers.getArray(sradDiff),
				sradDiff_is_direct ? Buffers.getDirectBufferByteOffset(sradDiff)
						: Buffers.getIndirectBufferByteOffset(sradDiff),
				sradDiff_is_direct,
				sradRefl_is_direct ? sradRefl : Buffers.getArray(sradRefl),
				sradRefl_is_direct ? Buffers.getDirectBufferByteOffset(sradRefl)
						: Buffers.getIndirectBufferByteOffset(sradRefl),
				sradRefl_is_direct,
				cradAtm_is_direct ? cradAtm : Buffers.getArray(cradAtm),
				cradAtm_is_direct ? Buffers.getDirectBufferByteOffset(cradAtm)
						: Buffers.getIndirectBufferByteOffset(cradAtm),
				cradAtm_is_direct,
				cradTerr_is_direct ? cradTerr : Buffers.getArray(cradTerr),
				cradTerr_is_direct ? Buffers.getDirectBufferByteOffset(cradTerr)
						: Buffers.getIndirectBufferByteOffset(cradTerr),
				cradTerr_is_direct,
				cradRefl_is_direct ? cradRefl : Buffers.getArray(cradRefl),
				cradRefl_is_direct ? Buffers.getDirectBufferByteOffset(cradRefl)
						: Buffers.getIndirectBufferByteOffset(cradRefl),
				cradRefl_is_direct,
				drivRain_is_direct ? drivRain : Buffers.getArray(drivRain),
				drivRain_is_direct ? Buffers.getDirectBufferByteOffset(drivRain)
						: Buffers.getIndirectBufferByteOffset(drivRain),
				drivRain_is_direct,
				HeatTransfer_is_direct ? HeatTransfer : Buffers.getArray(HeatTransfer),
				HeatTransfer_is_direct ? Buffers.getDirectBufferByteOffset(HeatTransfer)
						: Buffers.getIndirectBufferByteOffset(HeatTransfer),
				HeatTransfer_is_direct,
				cosSunAngle_is_direct ? cosSunAngle : Buffers
						.getArray(cosSunAngle),
				cosSunAngle_is_direct ? Buffers
						.getDirectBufferByteOffset(cosSunAngle) : Buffers
						.getIndirectBufferByteOffset(cosSunAngle),
				cosSunAngle_is_direct,
				cosWindAngle_is_direct ? cosWindAngle : Buffers
						.getArray(cosWindAngle),
				cosWindAngle_is_direct ? Buffers
						.getDirectBufferByteOffset(cosWindAngle) : Buffers
						.getIndirectBufferByteOffset(cosWindAngle),
				cosWindAngle_is_direct,
				tanSunHeight_is_direct ? tanSunHeight : Buffers
						.getArray(tanSunHeight),
				tanSunHeight_is_direct ? Buffers
						.getDirectBufferByteOffset(tanSunHeight) : Buffers
						.getIndirectBufferByteOffset(tanSunHeight),
				tanSunHeight_is_direct,
				tanSunWallAzimuth_is_direct ? tanSunWallAzimuth : Buffers
						.getArray(tanSunWallAzimuth),
				tanSunWallAzimuth_is_direct ? Buffers
						.getDirectBufferByteOffset(tanSunWallAzimuth) : Buffers
						.getIndirectBufferByteOffset(tanSunWallAzimuth),
				tanSunWallAzimuth_is_direct);
	}

	/**
	 * In this class it is reached only through the two getOrientedClimateData2 overloads.
	 */
	private static native int getOrientedClimateData21(long pClimate,
			int wallType, double wallAzimut, double wallInclination,
			double wallWidth, double leeWidth, double htConv, double htRad,
			double wfLuv, double wfLee, Object sradDir_array,
			int sradDir_byte_offset, boolean sradDir_is_direct,
			Object sradDiff_array, int sradDiff_byte_offset,
			boolean sradDiff_is_direct, Object sradRefl_array,
			int sradRefl_byte_offset, boolean sradRefl_is_direct,
			Object cradAtm_array, int cradAtm_byte_offset,
			boolean cradAtm_is_direct, Object cradTerr_array,
			int cradTerr_byte_offset, boolean cradTerr_is_direct,
			Object cradRefl_array, int cradRefl_byte_offset,
			boolean cradRefl_is_direct, Object drivRain_array,
			int drivRain_byte_offset, boolean drivRain_is_direct,
			Object HeatTransfer_array, int HeatTransfer_byte_offset,
			boolean HeatTransfer_is_direct, Object cosSunAngle_array,
			int cosSunAngle_byte_offset, boolean cosSunAngle_is_direct,
			Object cosWindAngle_array, int cosWindAngle_byte_offset,
			boolean cosWindAngle_is_direct, Object tanSunHeight_array,
			int tanSunHeight_byte_offset, boolean tanSunHeight_is_direct,
			Object tanSunWallAzimuth_array, int tanSunWallAzimuth_byte_offset,
			boolean tanSunWallAzimuth_is_direct);

	/**
	 * Array overload of getOrientedClimateData2.
	 */
	public static synchronized int getOrientedClimateData2(long pClimate,
			int wallType,
			double wallAzimut, double wallInclination, double wallWidth,
			double leeWidth, double htConv, double htRad,
			double wfLuv, double wfLee, double[] sradDir, int sradDir_offset,
			double[] sradDiff, int sradDiff_offset, double[] sradRefl,
			int sradRefl_offset, double[] cradAtm, int cradAtm_offset,
			double[] cradTerr, int cradTerr_offset, double[] cradRefl,
			int cradRefl_offset, double[] drivRain, int drivRain_offset,
			double[] HeatTransfer, int HeatTransfer_offset, double[] cosSunAngle,
			int cosSunAngle_offset, double[] cosWindAngle,
			int cosWindAngle_offset, double[] tanSunHeight,
			int tanSunHeight_offset, double[] tanSunWallAzimuth,
			int tanSunWallAzimuth_offset) {
		// Each output array is checked in declaration order, so an error message names the first
		// offending offset.
		if (sradDir != null && (sradDir.length <= sradDir_offset))
			throw new RuntimeException("array offset argument \"sradDir_offset\" ("
					+ sradDir_offset
					+ ") equals or exceeds array length ("
					+ sradDir.length + ")");
		if (sradDiff != null && (sradDiff.length <= sradDiff_offset))
			throw new RuntimeException(
					"array offset argument \"sradDiff_offset\" ("
							+ sradDiff_offset
							+ ") equals or exceeds array length ("
							+ sradDiff.length + ")");
		if (sradRefl != null && (sradRefl.length <= sradRefl_offset))
			throw new RuntimeException(
					"array offset argument \"sradRefl_offset\" ("
							+ sradRefl_offset
							+ ") equals or exceeds array length ("
							+ sradRefl.length + ")");
		if (cradAtm != null && (cradAtm.length <= cradAtm_offset))
			throw new RuntimeException("array offset argument \"cradAtm_offset\" ("
					+ cradAtm_offset + ") equals or exceeds array length ("
					+ cradAtm.length + ")");
		if (cradTerr != null && (cradTerr.length <= cradTerr_offset))
			throw new RuntimeException(
					"array offset argument \"cradTerr_offset\" ("
							+ cradTerr_offset
							+ ") equals or exceeds array length ("
							+ cradTerr.length + ")");
		if (cradRefl != null && (cradRefl.length <= cradRefl_offset))
			throw new RuntimeException(
					"array offset argument \"cradRefl_offset\" ("
							+ cradRefl_offset
							+ ") equals or exceeds array length ("
							+ cradRefl.length + ")");
		if (drivRain != null && (drivRain.length <= drivRain_offset))
			throw new RuntimeException(
					"array offset argument \"drivRain_offset\" ("
							+ drivRain_offset
							+ ") equals or exceeds array length ("
							+ drivRain.length + ")");
		if (HeatTransfer != null && (HeatTransfer.length <= HeatTransfer_offset))
			throw new RuntimeException(
					"array offset argument \"HeatTransfer_offset\" ("
							+ HeatTransfer_offset
							+ ") equals or exceeds array length ("
							+ HeatTransfer.length + ")");
		if (cosSunAngle != null && (cosSunAngle.length <= cosSunAngle_offset))
			throw new RuntimeException(
					"array offset argument \"cosSunAngle_offset\" ("
							+ cosSunAngle_offset
							+ ") equals or exceeds array length ("
							+ cosSunAngle.length + ")");
		if (cosWindAngle != null && (cosWindAngle.length <= cosWindAngle_offset))
			throw new RuntimeException(
					"array offset argument \"cosWindAngle_offset\" ("
							+ cosWindAngle_offset
							+ ") equals or exceeds array length ("
							+ cosWindAngle.length + ")");
		if (tanSunHeight != null && (tanSunHeight.length <= tanSunHeight_offset))
			throw new RuntimeException(
					"array offset argument \"tanSunHeight_offset\" ("
							+ tanSunHeight_offset
							+ ") equals or exceeds array length ("
							+ tanSunHeight.length + ")");
		if (tanSunWallAzimuth != null && (tanSunWallAzimuth.length <= tanSunWallAzimuth_offset))
			throw new RuntimeException(
					"array offset argument \"tanSunWallAzimuth_offset\" ("
							+ tanSunWallAzimuth_offset
							+ ") equals or exceeds array length ("
							+ tanSunWallAzimuth.length + ")");
		// All twelve outputs are double[], so each offset is multiplied by 8.
		return getOrientedClimateData21(pClimate, wallType, wallAzimut,
				wallInclination, wallWidth, leeWidth, htConv, htRad, wfLuv,
				wfLee, sradDir, 8 * sradDir_offset, false, sradDiff,
				8 * sradDiff_offset, false, sradRefl, 8 * sradRefl_offset,
				false, cradAtm, 8 * cradAtm_offset, false, cradTerr,
				8 * cradTerr_offset, false, cradRefl, 8 * cradRefl_offset,
				false, drivRain, 8 * drivRain_offset, false, HeatTransfer,
				8 * HeatTransfer_offset, false, cosSunAngle,
				8 * cosSunAngle_offset, false, cosWindAngle,
				8 * cosWindAngle_offset, false, tanSunHeight,
				8 * tanSunHeight_offset, false, tanSunWallAzimuth,
				8 * tanSunWallAzimuth_offset, false);
	}

	/**
	 * Takes no handle and returns the native int unchanged.
	 */
	public static synchronized native int finalizeClimate();

	/**
	 * Takes the handle and returns the native int unchanged.
	 */
	public static synchronized native int finalizeClimateS(long pClimate);

	/**
	 * Takes the handle and an int month as plain values, so no wrapper is needed.
	 */
	public static synchronized native int setManualMonth(long pClimate,
			int month);

	/**
	 * Takes an int which and a single IntBuffer slot named available, converted into a triple.
	 */
	public static synchronized int channelAvailable(long pClimate, int which,
			java.nio.IntBuffer available) {
		boolean available_is_direct = Buffers.isDirect(available);
		return channelAvailable1(pClimate, which,
				available_is_direct ? available : Buffers.getArray(available),
				available_is_direct ? Buffers
						.getDirectBufferByteOffset(available) : Buffers
						.getIndirectBufferByteOffset(available),
				available_is_direct);
	}

	/**
	 * In this class it is reached only through the two channelAvailable overloads.
	 */
	private static native int channelAvailable1(long pClimate, int which,
			Object available_array, int available_byte_offset,
			boolean available_is_direct);

	/**
	 * Array overload of channelAvailable. available_offset is scaled by 4.
	 */
	public static synchronized int channelAvailable(long pClimate, int which,
			int[] available, int available_offset) {
		if (available != null && (available.length <= available_offset))
			throw new RuntimeException(
					"array offset argument \"available_offset\" ("
							+ available_offset
							+ ") equals or exceeds array length ("
							+ available.length + ")");
		// For example, available_offset 1 reaches native as byte offset 4.
		return channelAvailable1(pClimate, which, available, 4 * available_offset,
				false);
	}

	/**
	 * Batch form of channelAvailable. count comes before the which and available IntBuffers. Java
	 * does not check count against the capacity of either buffer.
	 */
	public static synchronized int channelAvailableExt(long pClimate,
			int count,
			java.nio.IntBuffer which, java.nio.IntBuffer available) {
		boolean which_is_direct = Buffers.isDirect(which);
		boolean available_is_direct = Buffers.isDirect(available);
		// Two IntBuffers of the same type are converted side by side, and each keeps its own
		// direct flag.
		return channelAvailableExt1(
				pClimate,
				count,
				which_is_direct ? which : Buffers.getArray(which),
				which_is_direct ? Buffers.getDirectBufferByteOffset(which)
						: Buffers.getIndirectBufferByteOffset(which),
				which_is_direct,
				available_is_direct ? available : Buffers.getArray(available),
				available_is_direct ? Buffers.getDirectBufferByteOffset(available)
						: Buffers.getIndirectBufferByteOffset(available),
				available_is_direct);
	}

	/**
	 * In this class it is reached only through the two channelAvailableExt overloads.
	 */
	private static native int channelAvailableExt1(long pClimate,
			int count, Object which_array, int which_byte_offset,
			boolean which_is_direct, Object available_array,
			int available_byte_offset, boolean available_is_direct);

	/**
	 * Array overload of channelAvailableExt. Both arrays are int[].
	 */
	public static synchronized int channelAvailableExt(long pClimate,
			int count,
			int[] which, int which_offset, int[] available, int available_offset) {
		if (which != null && (which.length <= which_offset))
			throw new RuntimeException("array offset argument \"which_offset\" ("
					+ which_offset + ") equals or exceeds array length ("
					+ which.length + ")");
		if (available != null && (available.length <= available_offset))
			throw new RuntimeException("array offset argument \"available_offset\" ("
					+ available_offset + ") equals or exceeds array length ("
					+ available.length + ")");
		// Both offsets are scaled by 4. For example, 3 and 5 become 12 and 20.
		return channelAvailableExt1(pClimate, count, which, 4 * which_offset,
				false, available, 4 * available_offset, false);
	}

	/**
	 * Takes an int which and one DoubleBuffer slot named value.
	 */
	public static synchronized int getValue(long pClimate, int which,
			DoubleBuffer value) {
		boolean value_is_direct = Buffers.isDirect(value);
		return getValue1(pClimate, which,
				value_is_direct ? value : Buffers.getArray(value),
				value_is_direct ? Buffers.getDirectBufferByteOffset(value)
						: Buffers.getIndirectBufferByteOffset(value),
				value_is_direct);
	}

	/**
	 * In this class it is reached only through the two getValue overloads.
	 */
	private static native int getValue1(long pClimate, int which,
			Object value_array, int value_byte_offset,
			boolean value_is_direct);

	/**
	 * Array overload of getValue. value_offset must be below value.length.
	 */
	public static synchronized int getValue(long pClimate, int which,
			double[] value, int value_offset) {
		if (value != null && (value.length <= value_offset))
			throw new RuntimeException("array offset argument \"value_offset\" ("
					+ value_offset + ") equals or exceeds array length ("
					+ value.length + ")");
		// value_offset is scaled by 8. For example, 2 becomes 16.
		return getValue1(pClimate, which, value, 8 * value_offset, false);
	}

	/**
	 * Batch form of getValue. Here count comes last, after the buffers, while in
	 * channelAvailableExt it comes first. Callers copying one call to write the other must watch
	 * this order.
	 */
	public static synchronized int getValueExt(long pClimate,
			java.nio.IntBuffer which,
			DoubleBuffer value, int count) {
		boolean which_is_direct = Buffers.isDirect(which);
		boolean value_is_direct = Buffers.isDirect(value);
		// which is an IntBuffer and value is a DoubleBuffer. Their offsets are computed by the
		// same Buffers helpers, which return byte offsets for each element type.
		return getValueExt1(pClimate,
				which_is_direct ? which : Buffers.getArray(which),
				which_is_direct ? Buffers.getDirectBufferByteOffset(which)
						: Buffers.getIndirectBufferByteOffset(which),
				which_is_direct,
				value_is_direct ? value : Buffers.getArray(value),
				value_is_direct ? Buffers.getDirectBufferByteOffset(value)
						: Buffers.getIndirectBufferByteOffset(value),
				value_is_direct, count);
	}

	/**
	 * count stays in the last position in the native declaration as well.
	 */
	private static native int getValueExt1(long pClimate, Object which_array,
			int which_byte_offset, boolean which_is_direct,
			Object value_array, int value_byte_offset,
			boolean value_is_direct, int count);

	/**
	 * Array overload of getValueExt. An int[] which and a double[] value are scaled differently.
	 */
	public static synchronized int getValueExt(long pClimate, int[] which,
			int which_offset, double[] value, int value_offset,
			int count) {
		if (which != null && (which.length <= which_offset))
			throw new RuntimeException("array offset argument \"which_offset\" ("
					+ which_offset + ") equals or exceeds array length ("
					+ which.length + ")");
		if (value != null && (value.length <= value_offset))
			throw new RuntimeException("array offset argument \"value_offset\" ("
					+ value_offset + ") equals or exceeds array length ("
					+ value.length + ")");
		// which_offset is multiplied by 4 and value_offset by 8. For example, 1 and 1 become 4 and
		// 8.
		return getValueExt1(pClimate, which, 4 * which_offset, false, value,
				8 * value_offset, false, count);
	}

	/**
	 * Two DoubleBuffers, height then azimut, each turned into a triple after the handle.
	 */
	public static synchronized int getSunAngles(long pClimate,
			DoubleBuffer height,
			DoubleBuffer azimut) {
		boolean height_is_direct = Buffers.isDirect(height);
		boolean azimut_is_direct = Buffers.isDirect(azimut);
		return getSunAngles1(pClimate,
				height_is_direct ? height : Buffers.getArray(height),
				height_is_direct ? Buffers
						.getDirectBufferByteOffset(height) : Buffers
						.getIndirectBufferByteOffset(height),
				height_is_direct,
				azimut_is_direct ? azimut : Buffers.getArray(azimut),
				azimut_is_direct ? Buffers
						.getDirectBufferByteOffset(azimut) : Buffers
						.getIndirectBufferByteOffset(azimut),
				azimut_is_direct);
	}

	/**
	 * In this class it is reached only through the two getSunAngles overloads.
	 */
	private static native int getSunAngles1(long pClimate,
			Object height_array, int height_byte_offset,
			boolean height_is_direct, Object azimut_array,
			int azimut_byte_offset, boolean azimut_is_direct);

	/**
	 * Array overload of getSunAngles, with both arrays bounds-checked before the call.
	 */
	public static synchronized int getSunAngles(long pClimate,
			double[] height, int height_offset, double[] azimut,
			int azimut_offset) {
		if (height != null && (height.length <= height_offset))
			throw new RuntimeException(
					"array offset argument \"height_offset\" ("
							+ height_offset
							+ ") equals or exceeds array length ("
							+ height.length + ")");
		if (azimut != null && (azimut.length <= azimut_offset))
			throw new RuntimeException(
					"array offset argument \"azimut_offset\" ("
							+ azimut_offset
							+ ") equals or exceeds array length ("
							+ azimut.length + ")");
		// Both offsets are scaled by 8 for doubles.
		return getSunAngles1(pClimate, height, 8 * height_offset, false,
				azimut, 8 * azimut_offset, false);
	}

	/**
	 * Takes no climate handle. src and dst are DoubleBuffers with timeSteps and range as ints, and
	 * the method returns nothing, so there is no status for the caller to check.
	 */
	public static synchronized void average(DoubleBuffer src,
			DoubleBuffer dst, int timeSteps, int range) {
		boolean src_is_direct = Buffers.isDirect(src);
		boolean dst_is_direct = Buffers.isDirect(dst);
		// src and dst are converted independently, so one may be direct and the other heap-backed.
		average1(src_is_direct ? src : Buffers.getArray(src),
				src_is_direct ? Buffers.getDirectBufferByteOffset(src)
						: Buffers.getIndirectBufferByteOffset(src),
				src_is_direct,
				dst_is_direct ? dst : Buffers.getArray(dst),
				dst_is_direct ? Buffers.getDirectBufferByteOffset(dst)
						: Buffers.getIndirectBufferByteOffset(dst),
				dst_is_direct, timeSteps, range);
	}

	/**
	 * In this class it is reached only through the two average overloads.
	 */
	private static native void average1(Object src_array,
			int src_byte_offset, boolean src_is_direct,
			Object dst_array, int dst_byte_offset,
			boolean dst_is_direct, int timeSteps, int range);

	/**
	 * Array overload of average. Only the offsets are checked, not timeSteps or range.
	 */
	public static synchronized void average(double[] src, int src_offset,
			double[] dst, int dst_offset, int timeSteps, int range) {
		if (src != null && (src.length <= src_offset))
			throw new RuntimeException("array offset argument \"src_offset\" ("
					+ src_offset + ") equals or exceeds array length ("
					+ src.length + ")");
		if (dst != null && (dst.length <= dst_offset))
			throw new RuntimeException(
					"array offset argument \"dst_offset\" ("
							+ dst_offset
							+ ") equals or exceeds array length ("
							+ dst.length + ")");
		// Both offsets are scaled by 8. For example, src_offset 0 and dst_offset 4 become 0 and
		// 32.
		average1(src, 8 * src_offset, false, dst, 8 * dst_offset,
				false, timeSteps, range);
	}

	/**
	 * Pure scalar call that returns a double directly, with no status code and no handle.
	 */
	public static synchronized native double getMGR(int year, int month, int day,
			double dUTC);

	/**
	 * Also returns a double directly. The parameter month is an int here, while longitude,
	 * heightNN and poly are doubles.
	 */
	public static synchronized native double getHL(double longitude, int month,
			double heightNN,
			double poly);

	/**
	 * allowLeap is an int rather than a boolean. WUFI_CLI_TRUE and WUFI_CLI_FALSE are the int
	 * values 1 and 0. The single double slot named WJD is passed as a triple.
	 */
	public static synchronized int DateToWJD(int day, int month, int year,
			double hour, int allowLeap,
			DoubleBuffer WJD) {
		boolean WJD_is_direct = Buffers.isDirect(WJD);
		return DateToWJD1(day, month, year, hour, allowLeap,
				WJD_is_direct ? WJD : Buffers.getArray(WJD),
				WJD_is_direct ? Buffers.getDirectBufferByteOffset(WJD)
						: Buffers.getIndirectBufferByteOffset(WJD),
				WJD_is_direct);
	}

	/**
	 * In this class it is reached only through the two DateToWJD overloads.
	 */
	private static native int DateToWJD1(int day, int month, int year,
			double hour, int allowLeap, Object WJD_array,
			int WJD_byte_offset, boolean WJD_is_direct);

	/**
	 * Array overload of DateToWJD. WJD_offset must be below WJD.length.
	 */
	public static synchronized int DateToWJD(int day, int month, int year,
			double hour, int allowLeap, double[] WJD, int WJD_offset) {
		if (WJD != null && (WJD.length <= WJD_offset))
			throw new RuntimeException("array offset argument \"WJD_offset\" ("
					+ WJD_offset + ") equals or exceeds array length ("
					+ WJD.length + ")");
		// WJD_offset is scaled by 8. For example, 0 stays 0.
		return DateToWJD1(day, month, year, hour, allowLeap, WJD, 8 * WJD_offset,
				false);
	}

	/**
	 * Three IntBuffers (day, month, year) and one DoubleBuffer (hour), each converted on its own.
	 */
	public static synchronized int WJDToDate(double WJD, int allowLeap,
			java.nio.IntBuffer day, java.nio.IntBuffer month,
			java.nio.IntBuffer year, DoubleBuffer hour) {
		boolean day_is_direct = Buffers.isDirect(day);
		boolean month_is_direct = Buffers.isDirect(month);
		boolean year_is_direct = Buffers.isDirect(year);
		boolean hour_is_direct = Buffers.isDirect(hour);
		// The triples go in the order day, month, year, hour, which is the reverse of DateToWJD's
		// day, month, year leading order only in that hour comes last here as an output.
		return WJDToDate1(WJD, allowLeap,
				day_is_direct ? day : Buffers.getArray(day),
				day_is_direct ? Buffers.getDirectBufferByteOffset(day)
						: Buffers.getIndirectBufferByteOffset(day),
				day_is_direct,
				month_is_direct ? month : Buffers.getArray(month),
				month_is_direct ? Buffers.getDirectBufferByteOffset(month)
						: Buffers.getIndirectBufferByteOffset(month),
				month_is_direct,
				year_is_direct ? year : Buffers.getArray(year),
				year_is_direct ? Buffers.getDirectBufferByteOffset(year)
						: Buffers.getIndirectBufferByteOffset(year),
				year_is_direct,
				hour_is_direct ? hour : Buffers.getArray(hour),
				hour_is_direct ? Buffers.getDirectBufferByteOffset(hour)
						: Buffers.getIndirectBufferByteOffset(hour),
				hour_is_direct);
	}

	/**
	 * In this class it is reached only through the two WJDToDate overloads.
	 */
	private static native int WJDToDate1(double WJD, int allowLeap,
			Object day_array, int day_byte_offset,
			boolean day_is_direct, Object month_array,
			int month_byte_offset, boolean month_is_direct,
			Object year_array, int year_byte_offset,
			boolean year_is_direct, Object hour_array,
			int hour_byte_offset, boolean hour_is_direct);

	/**
	 * Array overload of WJDToDate. The four checks run in parameter order.
	 */
	public static synchronized int WJDToDate(double WJD, int allowLeap,
			int[] day, int day_offset, int[] month, int month_offset,
			int[] year, int year_offset, double[] hour, int hour_offset) {
		if (day != null && (day.length <= day_offset))
			throw new RuntimeException("array offset argument \"day_offset\" ("
					+ day_offset + ") equals or exceeds array length ("
					+ day.length + ")");
		if (month != null && (month.length <= month_offset))
			throw new RuntimeException("array offset argument \"month_offset\" ("
					+ month_offset + ") equals or exceeds array length ("
					+ month.length + ")");
		if (year != null && (year.length <= year_offset))
			throw new RuntimeException("array offset argument \"year_offset\" ("
					+ year_offset + ") equals or exceeds array length ("
					+ year.length + ")");
		if (hour != null && (hour.length <= hour_offset))
			throw new RuntimeException("array offset argument \"hour_offset\" ("
					+ hour_offset + ") equals or exceeds array length ("
					+ hour.length + ")");
		// The int arrays are scaled by 4 and hour by 8. For example, all offsets set to 1 give 4,
		// 4, 4 and 8.
		return WJDToDate1(WJD, allowLeap, day, 4 * day_offset, false, month,
				4 * month_offset, false, year, 4 * year_offset, false, hour,
				8 * hour_offset, false);
	}

	/**
	 * Like WJDToDate, but hour becomes an IntBuffer and is followed by an IntBuffer min and a
	 * DoubleBuffer sec. That makes five int-typed slots and one double slot.
	 */
	public static synchronized int WJDToDateExt(double WJD, int allowLeap,
			java.nio.IntBuffer day, java.nio.IntBuffer month,
			java.nio.IntBuffer year, java.nio.IntBuffer hour,
			java.nio.IntBuffer min, DoubleBuffer sec) {
		boolean day_is_direct = Buffers.isDirect(day);
		boolean month_is_direct = Buffers.isDirect(month);
		boolean year_is_direct = Buffers.isDirect(year);
		boolean hour_is_direct = Buffers.isDirect(hour);
		boolean min_is_direct = Buffers.isDirect(min);
		boolean sec_is_direct = Buffers.isDirect(sec);
		// There are six triples after WJD and allowLeap, and the direct flags are computed per
		// buffer.
		return WJDToDateExt1(WJD, allowLeap,
				day_is_direct ? day : Buffers.getArray(day),
				day_is_direct ? Buffers.getDirectBufferByteOffset(day)
						: Buffers.getIndirectBufferByteOffset(day),
				day_is_direct,
				month_is_direct ? month : Buffers.getArray(month),
				month_is_direct ? Buffers.getDirectBufferByteOffset(month)
						: Buffers.getIndirectBufferByteOffset(month),
				month_is_direct,
				year_is_direct ? year : Buffers.getArray(year),
				year_is_direct ? Buffers.getDirectBufferByteOffset(year)
						: Buffers.getIndirectBufferByteOffset(year),
				year_is_direct,
				hour_is_direct ? hour : Buffers.getArray(hour),
				hour_is_direct ? Buffers.getDirectBufferByteOffset(hour)
						: Buffers.getIndirectBufferByteOffset(hour),
				hour_is_direct,
				min_is_direct ? min : Buffers.getArray(min),
				min_is_direct ? Buffers.getDirectBufferByteOffset(min)
						: Buffers.getIndirectBufferByteOffset(min),
				min_is_direct,
				sec_is_direct ? sec : Buffers.getArray(sec),
				sec_is_direct ? Buffers.getDirectBufferByteOffset(sec)
						: Buffers.getIndirectBufferByteOffset(sec),
				sec_is_direct);
	}

	/**
	 * In this class it is reached only through the two WJDToDateExt overloads.
	 */
	private static native int WJDToDateExt1(double WJD, int allowLeap,
			Object day_array, int day_byte_offset,
			boolean day_is_direct, Object month_array,
			int month_byte_offset, boolean month_is_direct,
			Object year_array, int year_byte_offset,
			boolean year_is_direct, Object hour_array,
			int hour_byte_offset, boolean hour_is_direct,
			Object min_array, int min_byte_offset,
			boolean min_is_direct, Object sec_array,
			int sec_byte_offset, boolean sec_is_direct);

	/**
	 * Array overload of WJDToDateExt, with six bounds checks in declaration order.
	 */
	public static synchronized int WJDToDateExt(double WJD, int allowLeap,
			int[] day, int day_offset, int[] month, int month_offset,
			int[] year, int year_offset, int[] hour, int hour_offset,
			int[] min, int min_offset, double[] sec, int sec_offset) {
		if (day != null && (day.length <= day_offset))
			throw new RuntimeException("array offset argument \"day_offset\" ("
					+ day_offset + ") equals or exceeds array length ("
					+ day.length + ")");
		if (month != null && (month.length <= month_offset))
			throw new RuntimeException("array offset argument \"month_offset\" ("
					+ month_offset + ") equals or exceeds array length ("
					+ month.length + ")");
		if (year != null && (year.length <= year_offset))
			throw new RuntimeException("array offset argument \"year_offset\" ("
					+ year_offset + ") equals or exceeds array length ("
					+ year.length + ")");
		if (hour != null && (hour.length <= hour_offset))
			throw new RuntimeException("array offset argument \"hour_offset\" ("
					+ hour_offset + ") equals or exceeds array length ("
					+ hour.length + ")");
		if (min != null && (min.length <= min_offset))
			throw new RuntimeException("array offset argument \"min_offset\" ("
					+ min_offset + ") equals or exceeds array length ("
					+ min.length + ")");
		if (sec != null && (sec.length <= sec_offset))
			throw new RuntimeException("array offset argument \"sec_offset\" ("
					+ sec_offset + ") equals or exceeds array length ("
					+ sec.length + ")");
		// day, month, year, hour and min are scaled by 4, and sec by 8. For example, offsets all
		// equal to 2 give 8 five times and 16 once.
		return WJDToDateExt1(WJD, allowLeap, day, 4 * day_offset, false, month,
				4 * month_offset, false, year, 4 * year_offset, false, hour,
				4 * hour_offset, false, min, 4 * min_offset, false, sec,
				8 * sec_offset, false);
	}

	/**
	 * Takes one int and returns nothing, so there is no status to check.
	 */
	public static synchronized native void setDebug(int level);

	/**
	 * Takes a feature name as a String and returns the native int unchanged.
	 */
	public static synchronized native int supports(String featureName);

	/**
	 * Takes a double time and a long handle and returns a double from native, despite the "print"
	 * in its name.
	 */
	public static synchronized native double printCDate(double time, long handle);

	/**
	 * Takes a file name String and returns an int. The ct codes above are ints in the range 0 to
	 * 15.
	 */
	public static synchronized native int getClimateType(String climateFile);

}
