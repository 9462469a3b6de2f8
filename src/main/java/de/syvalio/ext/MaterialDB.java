/*
 * Bridges Java callers to a native material and construction database. A static initializer loads
 * the native library once, and most methods are native entry points that take a long handle, often
 * with a String alias naming a user database. Query methods return an int and deliver their rows
 * through a callback object the caller passes in. Save and add methods each have two overloads,
 * one taking NIO buffers and one taking Java arrays with element offsets. Both reduce every buffer
 * or array to the same triple of backing object, byte offset and direct flag, then call one shared
 * private native method whose name ends in 1.
 */
package de.syvalio.ext;

import de.syvalio.ext.cb.CBAbsorptionEmission;
import de.syvalio.ext.cb.CBCatalog;
import de.syvalio.ext.cb.CBConstruction;
import de.syvalio.ext.cb.CBImage;
import de.syvalio.ext.cb.CBMaterial;
import de.syvalio.ext.cb.CBMaterialNameTranslation;
import de.syvalio.ext.cb.CBRainLoadAshraeFD;
import de.syvalio.ext.cb.CBRainLoadAshraeFE;
import de.syvalio.ext.cb.CBRainLoadIBP;
import de.syvalio.ext.cb.CBReflection;
import de.syvalio.ext.cb.CBShading;
import de.syvalio.ext.cb.CBSurfaceSd;
import de.syvalio.ext.cb.CBUpdate;
import de.syvalio.ext.cb.CBUserCatalog;
import de.syvalio.ext.cb.CBUserConstruction;
import de.syvalio.ext.cb.CBUserMaterial;
import de.syvalio.ext.cb.CBVersion;
import de.syvalio.library.LoadLibrary;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Instances carry no Java state of their own, so per-database state is addressed only by the
 * handle argument that each call passes in.
 */
public class MaterialDB implements IMaterialDB {

	static {
        // Loads the native library when the class is first initialized. It runs inside
        // doPrivileged so that, under a security manager, the load uses this class's own
        // permissions rather than those of every caller on the stack. Exceptions from the load are
        // caught here, so class initialization still finishes. A native method that was never
        // linked then throws UnsatisfiedLinkError when it is called.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LoadLibrary.load("wufidb");
                } catch(Exception ex) {
                    // Reports the failure twice, as a stack trace on standard error and through
                    // the SLF4J logger, so it shows up whether or not logging output is
                    // configured.
                    ex.printStackTrace();
                    org.slf4j.LoggerFactory.getLogger(MaterialDB.class).error(ex.getMessage(), ex);
                }
                // PrivilegedAction must return a value, and the result of doPrivileged is ignored,
                // so null is enough.
                return null;
            }
        });
    }
    
    
	/**
	 * Helpers that need no database handle: the default user alias, and conversion between the
	 * library's numeric language ids and two-letter ISO 639-1 codes, the same kind of id the
	 * lan_id arguments below take.
	 */
	public native String mdbGetDefaultUserAlias();
	public native int    mdbLanIdForISO639_1(String iso639_1);
	public native String mdbISO639_1ForLanId(int lanID);
	
	/**
	 * Operations on one open handle; alias is the same kind of string that mdbAttach takes when it
	 * adds a database to the handle.
	 */
	public native int  mdbSetJournalMode(long db, String alias, int journal_mode);
	public native int  mdbDetach        (long db, String alias);
	public native int  mdbClose         (long db);
	/**
	 * Error state is read and cleared through the handle, so a message belongs to the handle it
	 * was produced on, not to the Java instance.
	 */
	public native void mdbClearError    (long db);
	public native String mdbGetLastError(long db);


	
	/**
	 * Buffer overload for saving a user material. Scalar properties pass through unchanged. The
	 * thickness list passes as a length plus one buffer. Each of the seven curve groups (sor, dws,
	 * dww, lamw, lamt, mu, ent) passes as gen, mod and len ints followed by an x and a y buffer.
	 * Each buffer may independently be direct or heap-backed.
	 */
	public int mdbUserSaveMaterial(long db, String alias, IntBuffer dataId, int catalogId_len, IntBuffer catalogId, String name, String info, int color, double rho, double pi, double c, double lambda, double my, double u80, double uf, double rh_2, double u_2, double a, double df, double lambda_w, double lambda_t, double lambda_0, double ut, long created, long updated, int thickness_len, DoubleBuffer thickness, int sor_gen, int sor_mod, int sor_len, DoubleBuffer sor_x, DoubleBuffer sor_y, int dws_gen, int dws_mod, int dws_len, DoubleBuffer dws_x, DoubleBuffer dws_y, int dww_gen, int dww_mod, int dww_len, DoubleBuffer dww_x, DoubleBuffer dww_y, int lamw_gen, int lamw_mod, int lamw_len, DoubleBuffer lamw_x, DoubleBuffer lamw_y, int lamt_gen, int lamt_mod, int lamt_len, DoubleBuffer lamt_x, DoubleBuffer lamt_y, int mu_gen, int mu_mod, int mu_len, DoubleBuffer mu_x, DoubleBuffer mu_y, int ent_gen, int ent_mod, int ent_len, DoubleBuffer ent_x, DoubleBuffer ent_y) {
		
		// A direct buffer is passed as the buffer object itself, because native code can address
		// its memory. A heap buffer is replaced by its backing array, which is what native code
		// can reach. The flag is forwarded so the native side knows which of the two it received.
		boolean data_id_direct = com.jogamp.common.nio.Buffers.isDirect(dataId);
		boolean catalog_id_direct = com.jogamp.common.nio.Buffers.isDirect(catalogId);
		boolean thickness_direct = com.jogamp.common.nio.Buffers.isDirect(thickness);
		boolean sor_x_direct = com.jogamp.common.nio.Buffers.isDirect(sor_x);
		boolean sor_y_direct = com.jogamp.common.nio.Buffers.isDirect(sor_y);
		boolean dws_x_direct = com.jogamp.common.nio.Buffers.isDirect(dws_x);
		boolean dws_y_direct = com.jogamp.common.nio.Buffers.isDirect(dws_y);
		boolean dww_x_direct = com.jogamp.common.nio.Buffers.isDirect(dww_x);
		boolean dww_y_direct = com.jogamp.common.nio.Buffers.isDirect(dww_y);
		boolean lamw_x_direct = com.jogamp.common.nio.Buffers.isDirect(lamw_x);
		boolean lamw_y_direct = com.jogamp.common.nio.Buffers.isDirect(lamw_y);
		boolean lamt_x_direct = com.jogamp.common.nio.Buffers.isDirect(lamt_x);
		boolean lamt_y_direct = com.jogamp.common.nio.Buffers.isDirect(lamt_y);
		boolean mu_x_direct = com.jogamp.common.nio.Buffers.isDirect(mu_x);
		boolean mu_y_direct = com.jogamp.common.nio.Buffers.isDirect(mu_y);
		boolean ent_x_direct = com.jogamp.common.nio.Buffers.isDirect(ent_x);
		boolean ent_y_direct = com.jogamp.common.nio.Buffers.isDirect(ent_y);
		
		// Every buffer expands into three arguments, in the order object, byte offset, direct
		// flag. For a heap buffer, getIndirectBufferByteOffset also counts the array offset of a
		// slice. For example, an IntBuffer slice starting at array index 2 with position 1 yields
		// (2 + 1) * 4 = 12.
		return mdbUserSaveMaterial1(db, alias, 
			data_id_direct ? dataId : com.jogamp.common.nio.Buffers.getArray(dataId),
			data_id_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(dataId) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(dataId),
			data_id_direct,
			catalogId_len,
			catalog_id_direct ? catalogId : com.jogamp.common.nio.Buffers.getArray(catalogId),
			catalog_id_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(catalogId) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(catalogId),
			catalog_id_direct,
			name, info, color, rho, pi, c, lambda, my, u80, uf, rh_2, u_2, a, df, lambda_w, lambda_t, lambda_0, ut, created, updated,
			thickness_len,
			thickness_direct ? thickness : com.jogamp.common.nio.Buffers.getArray(thickness),
			thickness_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(thickness) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(thickness),
			thickness_direct,
			sor_gen, sor_mod, 
			sor_len,
			sor_x_direct ? sor_x : com.jogamp.common.nio.Buffers.getArray(sor_x),
			sor_x_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(sor_x) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(sor_x),
			sor_x_direct,
			sor_y_direct ? sor_y : com.jogamp.common.nio.Buffers.getArray(sor_y),
			sor_y_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(sor_y) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(sor_y),
			sor_y_direct,
			dws_gen, dws_mod, dws_len, 
			dws_x_direct ? dws_x : com.jogamp.common.nio.Buffers.getArray(dws_x),
			dws_x_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(dws_x) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(dws_x),
			dws_x_direct,
			dws_y_direct ? dws_y : com.jogamp.common.nio.Buffers.getArray(dws_y),
			dws_y_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(dws_y) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(dws_y),
			dws_y_direct,
			dww_gen, dww_mod, dww_len, 
			dww_x_direct ? dww_x : com.jogamp.common.nio.Buffers.getArray(dww_x),
			dww_x_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(dww_x) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(dww_x),
			dww_x_direct,
			dww_y_direct ? dww_y : com.jogamp.common.nio.Buffers.getArray(dww_y),
			dww_y_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(dww_y) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(dww_y),
			dww_y_direct,
			lamw_gen, lamw_mod, lamw_len, lamw_x_direct ? lamw_x : com.jogamp.common.nio.Buffers.getArray(lamw_x),
			lamw_x_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(lamw_x) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(lamw_x),
			lamw_x_direct,
			lamw_y_direct ? lamw_y : com.jogamp.common.nio.Buffers.getArray(lamw_y),
			lamw_y_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(lamw_y) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(lamw_y),
			lamw_y_direct,
			lamt_gen, lamt_mod, lamt_len, 
			lamt_x_direct ? lamt_x : com.jogamp.common.nio.Buffers.getArray(lamt_x),
			lamt_x_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(lamt_x) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(lamt_x),
			lamt_x_direct,
			lamt_y_direct ? lamt_y : com.jogamp.common.nio.Buffers.getArray(lamt_y),
			lamt_y_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(lamt_y) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(lamt_y),
			lamt_y_direct,			
			mu_gen, mu_mod, mu_len,
			mu_x_direct ? mu_x : com.jogamp.common.nio.Buffers.getArray(mu_x),
			mu_x_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(mu_x) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(mu_x),
			mu_x_direct,
			mu_y_direct ? mu_y : com.jogamp.common.nio.Buffers.getArray(mu_y),
			mu_y_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(mu_y) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(mu_y),
			mu_y_direct,
			ent_gen, ent_mod, ent_len,
			ent_x_direct ? ent_x : com.jogamp.common.nio.Buffers.getArray(ent_x),
			ent_x_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(ent_x) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(ent_x),
			ent_x_direct,
			ent_y_direct ? ent_y : com.jogamp.common.nio.Buffers.getArray(ent_y),
			ent_y_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(ent_y) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(ent_y),
			ent_y_direct			
		);
	}
	/**
	 * The single native target of both material save overloads. Its JNI signature follows from
	 * this declaration, so reordering or retyping a parameter means changing both callers and the
	 * native implementation together.
	 */
	private native int mdbUserSaveMaterial1(long db, String alias, Object dataId, int dataIdByteOffset, boolean dataId_is_direct, int catalogId_len, Object catalogId, int catalogIdByteOffset, boolean catalogId_is_direct, String name, String info, int color, double rho, double pi, double c, double lambda, double my, double u80, double uf, double rh_2, double u_2, double a, double df, double lambda_w, double lambda_t, double lambda_0, double ut, long created, long updated, int thickness_len, Object thickness, int thickness_off, boolean thickness_is_direct, int sor_gen, int sor_mod, int sor_len, Object sor_x, int sor_x_off, boolean sor_x_is_direct, Object sor_y, int sor_y_off, boolean sor_y_is_direct, int dws_gen, int dws_mod, int dws_len, Object dws_x, int dws_x_off, boolean dws_x_is_direct, Object dws_y, int dws_y_off, boolean dws_y_is_direct, int dww_gen, int dww_mod, int dww_len, Object dww_x, int dww_x_off, boolean dww_x_is_direct, Object dww_y, int dww_y_off, boolean dww_y_is_direct, int lamw_gen, int lamw_mod, int lamw_len, Object lamw_x, int lamw_x_off, boolean lamw_x_is_direct, Object lamw_y, int lamw_y_off, boolean lamw_y_is_direct, int lamt_gen, int lamt_mod, int lamt_len, Object lamt_x, int lamt_x_off, boolean lamt_x_is_direct, Object lamt_y, int lamt_y_off, boolean lamt_y_is_direct, int mu_gen, int mu_mod, int mu_len, Object mu_x, int mu_x_off, boolean mu_x_is_direct, Object mu_y, int mu_y_off, boolean mu_y_is_direct, int ent_gen, int ent_mod, int ent_len, Object ent_x, int ent_x_off, boolean ent_x_is_direct, Object ent_y, int ent_y_off, boolean ent_y_is_direct);

	/**
	 * Array overload of the material save. Every array goes with its own element offset, and the
	 * direct flag is always false because a Java array is never a direct buffer.
	 */
	public int mdbUserSaveMaterial(long db, String alias, int dataId[], int dataId_offset, int catalogId_len, int catalogId[], int catalogId_offset, String name, String info, int color, double rho, double pi, double c, double lambda, double my, double u80, double uf, double rh_2, double u_2, double a, double df, double lambda_w, double lambda_t, double lambda_0, double ut, long created, long updated, int thickness_len, double thickness[], int thickness_offset, int sor_gen, int sor_mod, int sor_len, double sor_x[], int sor_x_offset, double sor_y[], int sor_y_offset, int dws_gen, int dws_mod, int dws_len, double dws_x[], int dws_x_offset, double dws_y[], int dws_y_offset, int dww_gen, int dww_mod, int dww_len, double dww_x[], int dww_x_offset, double dww_y[], int dww_y_offset, int lamw_gen, int lamw_mod, int lamw_len, double lamw_x[], int lamw_x_offset, double lamw_y[], int lamw_y_offset, int lamt_gen, int lamt_mod, int lamt_len, double lamt_x[], int lamt_x_offset, double lamt_y[], int lamt_y_offset, int mu_gen, int mu_mod, int mu_len, double mu_x[], int mu_x_offset, double mu_y[], int mu_y_offset, int ent_gen, int ent_mod, int ent_len, double ent_x[], int ent_x_offset, double ent_y[], int ent_y_offset) {
		// Rejects an offset at or past the end of a non-null array. For example, length 3 with
		// offset 3 throws RuntimeException before any native call. A null array skips the check
		// and reaches native code as null. The checks run in parameter order, so the first failing
		// array decides the message.
		if (dataId != null && dataId.length <= dataId_offset) {
            throw new java.lang.RuntimeException("array offset argument \"dataId_offset\" (" + dataId_offset + ") equals or exceeds array length (" + dataId.length + ")");
        }
		if (catalogId != null && catalogId.length <= catalogId_offset) {
            throw new java.lang.RuntimeException("array offset argument \"catalogId_offset\" (" + catalogId_offset + ") equals or exceeds array length (" + catalogId.length + ")");
        }
		if (thickness != null && thickness.length <= thickness_offset) {
            throw new java.lang.RuntimeException("array offset argument \"thickness_offset\" (" + thickness_offset + ") equals or exceeds array length (" + thickness.length + ")");
        }
		if (sor_x != null && sor_x.length <= sor_x_offset) {
			throw new java.lang.RuntimeException("array offset argument \"sor_x_offset\" (" + sor_x_offset + ") equals or exceeds array length (" + sor_x.length + ")");
		}
		if (sor_y != null && sor_y.length <= sor_y_offset) {
			throw new java.lang.RuntimeException("array offset argument \"sor_y_offset\" (" + sor_y_offset + ") equals or exceeds array length (" + sor_y.length + ")");
		}
		if (dws_x != null && dws_x.length <= dws_x_offset) {
			throw new java.lang.RuntimeException("array offset argument \"dws_x_offset\" (" + dws_x_offset + ") equals or exceeds array length (" + dws_x.length + ")");
		}
		if (dws_y != null && dws_y.length <= dws_y_offset) {
			throw new java.lang.RuntimeException("array offset argument \"dws_y_offset\" (" + dws_y_offset + ") equals or exceeds array length (" + dws_y.length + ")");
		}
		if (dww_x != null && dww_x.length <= dww_x_offset) {
			throw new java.lang.RuntimeException("array offset argument \"dww_x_offset\" (" + dww_x_offset + ") equals or exceeds array length (" + dww_x.length + ")");
		}
		if (dww_y != null && dww_y.length <= dww_y_offset) {
			throw new java.lang.RuntimeException("array offset argument \"dww_y_offset\" (" + dww_y_offset + ") equals or exceeds array length (" + dww_y.length + ")");
		}
		if (lamw_x != null && lamw_x.length <= lamw_x_offset) {
			throw new java.lang.RuntimeException("array offset argument \"lamw_x_offset\" (" + lamw_x_offset + ") equals or exceeds array length (" + lamw_x.length + ")");
		}
		if (lamw_y != null && lamw_y.length <= lamw_y_offset) {
			throw new java.lang.RuntimeException("array offset argument \"lamw_y_offset\" (" + lamw_y_offset + ") equals or exceeds array length (" + lamw_y.length + ")");
		}
		if (lamt_x != null && lamt_x.length <= lamt_x_offset) {
			throw new java.lang.RuntimeException("array offset argument \"lamt_x_offset\" (" + lamt_x_offset + ") equals or exceeds array length (" + lamt_x.length + ")");
		}
		if (lamt_y != null && lamt_y.length <= lamt_y_offset) {
			throw new java.lang.RuntimeException("array offset argument \"lamt_y_offset\" (" + lamt_y_offset + ") equals or exceeds array length (" + lamt_y.length + ")");
		}
		if (mu_x != null && mu_x.length <= mu_x_offset) {
		    throw new java.lang.RuntimeException("array offset argument \"mu_x_offset\" (" + mu_x_offset + ") equals or exceeds array length (" + mu_x.length + ")");
		}
		if (mu_y != null && mu_y.length <= mu_y_offset) {
		    throw new java.lang.RuntimeException("array offset argument \"mu_y_offset\" (" + mu_y_offset + ") equals or exceeds array length (" + mu_y.length + ")");
		}
		if (ent_x != null && ent_x.length <= ent_x_offset) {
			throw new java.lang.RuntimeException("array offset argument \"ent_x_offset\" (" + ent_x_offset + ") equals or exceeds array length (" + ent_x.length + ")");
		}
		if (ent_y != null && ent_y.length <= ent_y_offset) {
			throw new java.lang.RuntimeException("array offset argument \"ent_y_offset\" (" + ent_y_offset + ") equals or exceeds array length (" + ent_y.length + ")");
		}
		
		// Element offsets become byte offsets: times 4 for int arrays and times 8 for double
		// arrays. For example, dataId_offset 2 becomes 8 and thickness_offset 2 becomes 16, the
		// same values the buffer overload computes for heap buffers at those positions.
		return mdbUserSaveMaterial1(db, alias, dataId, 4 *  dataId_offset, false,
			catalogId_len, catalogId, 4 * catalogId_offset, false, 
			name, info, color, rho, pi, c, lambda, my, u80, uf, rh_2, u_2, a, df, lambda_w, lambda_t, lambda_0, ut, created, updated,
			thickness_len, thickness, 8 * thickness_offset, false,
			sor_gen, sor_mod, sor_len,
			sor_x, 8 * sor_x_offset, false, sor_y, 8 * sor_y_offset, false,
			dws_gen, dws_mod, dws_len,
			dws_x, 8 * dws_x_offset, false, dws_y, 8 * dws_y_offset, false,
			dww_gen, dww_mod, dww_len,
			dww_x, 8 * dww_x_offset, false, dww_y, 8 * dww_y_offset, false,
			lamw_gen, lamw_mod, lamw_len,
			lamw_x, 8 * lamw_x_offset, false, lamw_y, 8 * lamw_y_offset, false,
			lamt_gen, lamt_mod, lamt_len,
			lamt_x, 8 * lamt_x_offset, false, lamt_y, 8 * lamt_y_offset, false,
			mu_gen, mu_mod, mu_len,
			mu_x, 8 * mu_x_offset, false, mu_y, 8 * mu_y_offset, false,
			ent_gen, ent_mod, ent_len,
			ent_x, 8 * ent_x_offset, false, ent_y, 8 * ent_y_offset, false
		);
	}
	/**
	 * Per-material operations on the aliased user database, addressed by id. They take only ints
	 * and strings, so they need no wrapper and link straight to native code.
	 */
	public native int mdbUserDeleteMaterial(long db, String alias, int materialId);
	public native int mdbUserRemoveMaterial(long db, String alias, int materialId);
	public native int mdbUserRestoreMaterial(long db, String alias, int materialId);
	/**
	 * A material's membership in a catalog is addressed by both ids, apart from the operations on
	 * the material record above.
	 */
	public native int mdbUserAddMaterialToCatalog(long db, String alias, int materialId, int catalogId);
	public native int mdbUserDeleteMaterialFromCatalog(long db, String alias, int materialId, int catalogId);
	public native int mdbUserRemoveMaterialFromCatalog(long db, String alias, int materialId, int catalogId);

	
	
	/**
	 * Buffer overload for saving a user construction. It takes the four buffers ele_id, pos, width
	 * and type together with material_len, and unwraps each buffer exactly as the material save
	 * does.
	 */
	public int mdbUserSaveConstruction(long db, String alias, IntBuffer dataId, int catalogId_len, IntBuffer catalogId, String name, String info, double rt_value, int material_len, IntBuffer ele_id, IntBuffer pos, DoubleBuffer width, IntBuffer type, long created, long updated) {

		// Directness is decided per buffer, so a caller may mix direct and heap buffers in one
		// call.
		boolean data_id_direct = com.jogamp.common.nio.Buffers.isDirect(dataId);
		boolean catalog_id_direct = com.jogamp.common.nio.Buffers.isDirect(catalogId);
		boolean ele_id_direct = com.jogamp.common.nio.Buffers.isDirect(ele_id);
		boolean pos_direct = com.jogamp.common.nio.Buffers.isDirect(pos);
		boolean width_direct = com.jogamp.common.nio.Buffers.isDirect(width);
		boolean type_direct = com.jogamp.common.nio.Buffers.isDirect(type);

		// Only width is a DoubleBuffer, so the library counts its offset in 8-byte units, while
		// the IntBuffers use 4-byte units.
		return mdbUserSaveConstruction1(
			db, alias, 
			data_id_direct ? dataId : com.jogamp.common.nio.Buffers.getArray(dataId), 
			data_id_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(dataId) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(dataId),
			data_id_direct,
			catalogId_len,
			catalog_id_direct ? catalogId : com.jogamp.common.nio.Buffers.getArray(catalogId),
			catalog_id_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(catalogId) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(catalogId),
			catalog_id_direct,
			name, info, rt_value,
			material_len,
			ele_id_direct ? ele_id : com.jogamp.common.nio.Buffers.getArray(ele_id),
			ele_id_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(ele_id) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(ele_id),
			ele_id_direct,
			pos_direct ? pos : com.jogamp.common.nio.Buffers.getArray(pos),
			pos_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(pos) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(pos),
			pos_direct,
			width_direct ? width : com.jogamp.common.nio.Buffers.getArray(width),
			width_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(width) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(width),
			width_direct,
			type_direct ? type : com.jogamp.common.nio.Buffers.getArray(type),
			type_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(type) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(type),
			type_direct,
			created, updated
		);
	}
	/**
	 * Native target shared by both construction save overloads; its argument layout must stay in
	 * step with both callers.
	 */
	private native int mdbUserSaveConstruction1(long db, String alias, Object dataId, int dataId_offset, boolean dataId_direct, int catalogId_len, Object catalogId, int catalog_offset, boolean catalog_direct, String name, String info, double rt_value, int material_len, Object ele_id, int ele_id_offset, boolean ele_id_direct, Object pos, int pos_offset, boolean pos_direct, Object width, int width_offset, boolean width_direct, Object type, int type_offset, boolean type_direct, long created, long updated);
	
	
	/**
	 * Array overload of the construction save. Each array goes with its own element offset and is
	 * passed with direct flag false.
	 */
	public int mdbUserSaveConstruction(long db, String alias, int dataId[], int dataId_offset, int catalogId_len, int catalogId[], int catalogId_offset, String name, String info, double rt_value, int material_len, int ele_id[], int ele_id_offset, int pos[], int pos_offset, double width[], int width_offset, int type[], int type_offset, long created, long updated) {
		// Same guard as in the material save: a non-null array whose length is at most its offset
		// throws before the native call, so nothing is written. Null arrays pass through
		// unchecked.
		if (dataId != null && dataId.length <= dataId_offset) {
            throw new java.lang.RuntimeException("array offset argument \"dataId_offset\" (" + dataId_offset + ") equals or exceeds array length (" + dataId.length + ")");
        }
		if (catalogId != null && catalogId.length <= catalogId_offset) {
            throw new java.lang.RuntimeException("array offset argument \"catalogId_offset\" (" + catalogId_offset + ") equals or exceeds array length (" + catalogId.length + ")");
        }
		if (ele_id != null && ele_id.length <= ele_id_offset) {
			throw new java.lang.RuntimeException("array offset argument \"ele_id_offset\" (" + ele_id_offset + ") equals or exceeds array length (" + ele_id.length + ")");
		}
		if (pos != null && pos.length <= pos_offset) {
            throw new java.lang.RuntimeException("array offset argument \"pos_offset\" (" + pos_offset + ") equals or exceeds array length (" + pos.length + ")");
        }
		if (width != null && width.length <= width_offset) {
            throw new java.lang.RuntimeException("array offset argument \"width_offset\" (" + width_offset + ") equals or exceeds array length (" + width.length + ")");
        }
		if (type != null && type.length <= type_offset) {
            throw new java.lang.RuntimeException("array offset argument \"type_offset\" (" + type_offset + ") equals or exceeds array length (" + type.length + ")");
        }

		// Scaling follows element width. The int arrays dataId, catalogId, ele_id, pos and type
		// use factor 4, and width uses factor 8, so width_offset 1 becomes byte offset 8 while
		// pos_offset 1 becomes 4.
		return mdbUserSaveConstruction1(db, alias, 
			dataId, 4 * dataId_offset, false,
			catalogId_len, catalogId, 4 * catalogId_offset, false,
			name, info, rt_value,
			material_len,
			ele_id, 4 * ele_id_offset, false,
			pos, 4 * pos_offset, false,
			width, 8 * width_offset, false,
			type, 4 * type_offset, false,
			created, updated
		);
	}
	/**
	 * Construction counterparts of the material operations above; they also pass only ids and the
	 * alias, straight to native code.
	 */
	public native int mdbUserDeleteConstruction(long db, String alias, int constructionId);
	public native int mdbUserRemoveConstruction(long db, String alias, int constructionId);
	public native int mdbUserRestoreConstruction(long db, String alias, int constructionId);
	public native int mdbUserAddConstructionToCatalog(long db, String alias, int constructionId, int catalogId);
	public native int mdbUserDeleteConstructionFromCatalog(long db, String alias, int constructionId, int catalogId);
	public native int mdbUserRemoveConstructionFromCatalog(long db, String alias, int constructionId, int catalogId);
	/**
	 * Operations on material catalogs by id. mdbUserUpdateMaterialCatalog also takes a parent
	 * catalog id, a new name and a language id.
	 */
	public native int mdbUserDeleteMaterialCatalog(long db, String alias, int catalogId);
	public native int mdbUserRemoveMaterialCatalog(long db, String alias, int catalogId);
	public native int mdbUserRestoreMaterialCatalog(long db, String alias, int catalogId);
	public native int mdbUserUpdateMaterialCatalog(long db, String alias, int catalogId, int parentCatalogId, String name, int lanId);

	/**
	 * Adds a material catalog under parentCatalogId. Here catalogId is a buffer rather than an
	 * int, and it is unwrapped into object, byte offset and direct flag like the save arguments.
	 */
	public int mdbUserAddMaterialCatalog(long db, String alias, IntBuffer catalogId, int parentCatalogId, String name) {
		boolean catalog_direct = com.jogamp.common.nio.Buffers.isDirect(catalogId);
		
		return mdbUserAddMaterialCatalog1(
			db, alias, 
			catalog_direct ? catalogId : com.jogamp.common.nio.Buffers.getArray(catalogId),
			catalog_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(catalogId) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(catalogId),
			catalog_direct,
			parentCatalogId, name
		);
	}
	/**
	 * Native side shared with the array overload below, so both must agree on the argument order.
	 */
	private native int mdbUserAddMaterialCatalog1(long db, String alias, Object catalogId, int catalogId_offset, boolean catalog_direct, int parentCatalogId, String name);


	/**
	 * Array form of the material catalog add. The offset is checked against the array length and
	 * then multiplied by 4 because the ids are ints, so offset 5 becomes byte offset 20.
	 */
	public int mdbUserAddMaterialCatalog(long db, String alias, int catalogId[], int catalogId_offset, int parentCatalogId, String name) {
		if (catalogId != null && catalogId.length <= catalogId_offset) {
            throw new java.lang.RuntimeException("array offset argument \"catalogId_offset\" (" + catalogId_offset + ") equals or exceeds array length (" + catalogId.length + ")");
        }
		
		return mdbUserAddMaterialCatalog1(
			db, alias, catalogId, 4 * catalogId_offset, false, parentCatalogId, name
		);
	}
	
	/**
	 * Counterparts of the material catalog operations above, for construction catalogs.
	 */
	public native int mdbUserDeleteConstructionCatalog(long db, String alias, int catalogId);
	public native int mdbUserRemoveConstructionCatalog(long db, String alias, int catalogId);
	public native int mdbUserRestoreConstructionCatalog(long db, String alias, int catalogId);
	public native int mdbUserUpdateConstructionCatalog(long db, String alias, int catalogId, int parentCatalogId, String name, int lanId);

	/**
	 * Same shape as the buffer form of mdbUserAddMaterialCatalog, but routed to the construction
	 * catalog native method; keep the two pairs in step when changing either.
	 */
	public int mdbUserAddConstructionCatalog(long db, String alias, IntBuffer catalogId, int parentCatalogId, String name) {
		boolean catalog_direct = com.jogamp.common.nio.Buffers.isDirect(catalogId);
		
		return mdbUserAddConstructionCatalog1(
			db, alias, 
			catalog_direct ? catalogId : com.jogamp.common.nio.Buffers.getArray(catalogId),
			catalog_direct ? com.jogamp.common.nio.Buffers.getDirectBufferByteOffset(catalogId) : com.jogamp.common.nio.Buffers.getIndirectBufferByteOffset(catalogId),
			catalog_direct,
			parentCatalogId, name
		);
	}
	/**
	 * Native side shared with the array overload below.
	 */
	private native int mdbUserAddConstructionCatalog1(long db, String alias, Object catalogId, int catalogId_offset, boolean catalog_direct, int parentCatalogId, String name);
	
	/**
	 * Array form with the same bounds check and 4-byte scaling as the material catalog version.
	 */
	public int mdbUserAddConstructionCatalog(long db, String alias, int[] catalogId, int catalogId_offset, int parentCatalogId, String name) {
		if (catalogId != null && catalogId.length <= catalogId_offset) {
            throw new java.lang.RuntimeException("array offset argument \"catalogId_offset\" (" + catalogId_offset + ") equals or exceeds array length (" + catalogId.length + ")");
        }
		
		return mdbUserAddConstructionCatalog1(
			db, alias, catalogId, 4 * catalogId_offset, false, parentCatalogId, name
		);
		
	}
	/**
	 * Takes only a string and returns an int, so it needs neither a handle nor a wrapper.
	 */
	public native int mdbEncrypt(String data);


	/**
	 * The native open receives the id slot as object, byte offset and direct flag, like the other
	 * wrappers, plus the path, version and language ids and a CBUpdate callback.
	 */
	private native int mdbOpen1(Object id, int id_offset, boolean id_direct, String path, int version_id, int lan_id, CBUpdate callback);
	
	/**
	 * The only open method shown. Its id argument is a long array, whose slot at id_offset is
	 * handed to native code, and every other handle argument in this class is also a long.
	 */
	public int mdbOpen(long[] id, int id_offset, String path, int version_id, int lan_id, CBUpdate callback) {
		// Same bounds check as the other array overloads; a null id array reaches native code
		// unchanged.
		if (id != null && id.length <= id_offset) {
            throw new java.lang.RuntimeException("array offset argument \"id_offset\" (" + id_offset + ") equals or exceeds array length (" + id.length + ")");
        }
		
		// The offset is scaled by 8 because the elements are longs, so id_offset 1 becomes byte
		// offset 8. The direct flag is false because a Java array is never a direct buffer.
		return mdbOpen1(id, 8 * id_offset, false, path, version_id, lan_id, callback);
	}
	
	
	/**
	 * Adds a database file by path to an open handle under an alias, using the same CBUpdate
	 * callback type as mdbOpen.
	 */
	public native int mdbAttach(long id, String path, String alias, CBUpdate callback);
	
	/**
	 * Lookups on the handle that report results through the supplied callback object.
	 * mdbGetVersion returns nothing, so its callback is its only output.
	 */
	public native void mdbGetVersion(long id, CBVersion cb);
	public native int mdbGetShading(long id, CBShading cb);
	public native int mdbGetAbsorptionEmission(long id, CBAbsorptionEmission cb);
	public native int mdbGetReflection(long id, CBReflection cb);
	/**
	 * Lookups that take lan_id expect a numeric language id of the kind mdbLanIdForISO639_1
	 * returns; mdbGetRainLoadAshraeFE takes a version id instead.
	 */
	public native int mdbGetSurfaceSd(long id, int lan_id, CBSurfaceSd cb);
	public native int mdbGetRainLoadIBP(long id, int lan_id, CBRainLoadIBP cb);
	public native int mdbGetRainLoadAshraeFD(long id, CBRainLoadAshraeFD cb);
	public native int mdbGetRainLoadAshraeFE(long id, int version_id, CBRainLoadAshraeFE cb);
	/**
	 * Catalog and record queries on the base database. The FindAll variants take no language id,
	 * while the by-catalog and single-record queries do.
	 */
	public native int mdbFindMaterialCatalogsByCatalog(long id, int lan_id, CBCatalog cb);
	public native int mdbFindMaterialsByCatalog(long id, int lan_id, CBMaterial cb);
	public native int mdbFindAllMaterials(long id, CBMaterial cb);
	public native int mdbGetMaterial(long id, int lan_id, CBMaterial cb);
	public native int mdbFindConstructionCatalogsByCatalog(long id, int lan_id, CBCatalog cb);
	public native int mdbFindConstructionsByCatalog(long id, int lan_id, CBConstruction cb);
	public native int mdbFindAllConstructions(long id, CBConstruction cb);
	public native int mdbGetConstruction(long id, int lan_id, CBConstruction cb);
	
	
	/**
	 * Queries on the user database named by alias. Every non-Removed Find query here has a Removed
	 * counterpart with the same arguments, and both kinds deliver rows through the same callback
	 * type.
	 */
	public native int mdbUserFindMaterialsByCatalog(long id, String alias, int lan_id, CBUserMaterial cb);
	public native int mdbUserFindRemovedMaterialsByCatalog(long id, String alias, int lan_id, CBUserMaterial cb);
	public native int mdbUserFindAllMaterials(long id, String alias, CBUserMaterial cb);
	public native int mdbUserFindAllRemovedMaterials(long id, String alias, CBUserMaterial cb);
	public native int mdbUserFindAllMaterialCatalogs(long id, String alias, CBUserCatalog cb);
	public native int mdbUserFindAllConstructionCatalogs(long id, String alias, CBUserCatalog cb);
	public native int mdbUserFindAllRemovedMaterialCatalogs(long id, String alias, CBUserCatalog cb);
	public native int mdbUserFindAllRemovedConstructionCatalogs(long id, String alias, CBUserCatalog cb);
	/**
	 * Single-record queries on the user database, with a language id and a callback like the base
	 * database versions.
	 */
	public native int mdbUserGetMaterial(long id, String alias, int lan_id, CBUserMaterial cb);
	public native int mdbUserFindConstructionsByCatalog(long id, String alias, int lan_id, CBUserConstruction cb);
	public native int mdbUserFindAllConstructions(long id, String alias, CBUserConstruction cb);
	public native int mdbUserFindRemovedConstructionsByCatalog(long id, String alias, int lan_id, CBUserConstruction cb);
	public native int mdbUserFindAllRemovedConstructions(long id, String alias, CBUserConstruction cb);
	public native int mdbUserGetConstruction(long id, String alias, int lan_id, CBUserConstruction cb);
	

	/**
	 * Image lookups by id; the boolean selects the thumbnail form, and the result arrives through
	 * the CBImage callback.
	 */
	public native int mdbFindImageById(long id, int image_id, boolean thumbnail, CBImage callback);
	public native int mdbFindLogoById(long id, int image_id, boolean thumbnail, CBImage callback);
	
	/**
	 * Name translations selected by language id and country id, delivered through the callback.
	 */
	public native int mdbFindTranslatedNames(long id, int lan_id, int country_id, CBMaterialNameTranslation callback);
	



}
