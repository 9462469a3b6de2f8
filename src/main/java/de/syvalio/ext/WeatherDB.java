/*
 * Binds the weather database interface to the native wuficlimate library through JNI. Loading the
 * class loads the library and then runs initIDs. Each public method either calls a native function
 * directly or first turns a Java buffer or array into an object, a byte offset and a direct flag
 * for a private native variant. wdbOpen and wdbOpenExt take a long array slot, while the other
 * methods take a long pdb handle. The find methods hand their results to the cb listener passed
 * in.
 */
package de.syvalio.ext;

import com.jogamp.common.nio.Buffers;

import de.syvalio.ext.cb.CBCountry;
import de.syvalio.ext.cb.CBFileId;
import de.syvalio.ext.cb.CBFileName;
import de.syvalio.ext.cb.CBLocation;
import de.syvalio.ext.cb.CBLocationName;
import de.syvalio.ext.cb.CBRegion;
import de.syvalio.ext.cb.CBUpdate;
import de.syvalio.ext.cb.CBUserCatalog;
import de.syvalio.ext.cb.CBUserData;
import de.syvalio.ext.cb.CBVersion;
import de.syvalio.ext.cb.CBWeatherData;
import de.syvalio.ext.cb.CBWeatherDetails;
import de.syvalio.library.LoadLibrary;

import java.nio.IntBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeatherDB implements IWeatherDB{

    static {
        // doPrivileged lets the load proceed under a security manager with this class's own
        // permissions; initIDs is native, so it is called only after the load has been attempted.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LoadLibrary.load("wuficlimate");
                } catch (Exception e) {
                    e.printStackTrace();
                    final Logger log = LoggerFactory.getLogger(de.syvalio.ext.WeatherDB.class);
                    log.error(e.getMessage(), e);
                }
                return null;
            }
        });
        initIDs();
    }

    //Wrapped API methods
    public native String wdbGetDefaultUserAlias();
    public native int wdbLanIdByISO639_1(String iso639_1);
    public native int wdbDetach(long pdb, String alias);
    public native int wdbClose(long pdb);
    public native void wdbClearError(long pdb);
    public native String wdbGetLastError(long pdb);

    public native int wdbDeleteUserData(long pdb, String alias, String fileName);
    public native int wdbDeleteUserDataById(long pdb, String alias, int data_id);

    public native int wdbAddUserDataToCatalogById(long pdb, String alias, int data_id, int catalog_id);
    public native int wdbAddUserDataToCatalog(long pdb, String alias, String fileName, int catalog_id);
    public native int wdbRemoveUserDataFromCatalogById(long pdb, String alias, int data_id, int catalog_id);
    public native int wdbRemoveUserDataFromCatalog(long pdb, String alias, String fileName, int catalog_id);

    public native int wdbDeleteUserCatalog(long pdb, String alias, int catalog_id);
    public native int wdbUpdateUserCatalog(long pdb, String alias, int catalog_id, int parent_catalog_id, String name, int operation);

    /**
     * Direct buffers go to native code as the buffer with its direct byte offset; heap buffers go
     * as their backing array with the heap byte offset, and the boolean tells the native side
     * which form it received.
     */
    public int wdbAddUserCatalog(long pdb, String alias, IntBuffer catalog_id, int parent_catalog_id, String name) {
        final boolean catalog_id_is_direct = Buffers.isDirect(catalog_id);
        int _res = wdbAddUserCatalog1(pdb, alias, catalog_id_is_direct ? catalog_id : Buffers.getArray(catalog_id), catalog_id_is_direct ? Buffers.getDirectBufferByteOffset(catalog_id) : Buffers.getIndirectBufferByteOffset(catalog_id), catalog_id_is_direct, parent_catalog_id, name);
        return _res;
    }
    private native int wdbAddUserCatalog1(long pdb, String alias, Object catalog_id, int catalog_id_offset,
                                          boolean catalog_id_is_direct, int parent_catalog_id, String name);
    /**
     * Rejects an offset at or past the array end before the call; a null array skips this check
     * and is passed through as null.
     */
    public int wdbAddUserCatalog(long pdb, String alias, int[] catalog_id, int catalog_id_offset, int parent_catalog_id, String name) {
        if (catalog_id != null && catalog_id.length <= catalog_id_offset) {
            throw new RuntimeException("array offset argument \"catalogId_offset\" ("+catalog_id_offset+") equals or exceeds array length ("+catalog_id.length+")");
        }
        // The element offset becomes a byte offset at 4 bytes per int, so a catalog_id_offset of 3
        // reaches native code as 12.
        int _res = wdbAddUserCatalog1(pdb, alias, catalog_id, 1 * 4 * catalog_id_offset, false, parent_catalog_id, name);
        return _res;
    }


    /**
     * Find methods take a listener from the cb package whose method receives the values found;
     * their int return is a status.
     */
    public native int wdbFindCountriesByRegion(long pdb, int region_id, CBCountry cb);
    /**
     * Called once from the static initializer; no other code here calls it.
     */
    public static native void initIDs();

    public native int wdbFindUserDataByFileName(long pdb, String fileName, String locationName, CBUserData cb);
    public native int wdbFindUserFileIdByName(long pdb, String fileName, String locationName, CBFileId cb);
    public native int wdbFindFileIdByName(long pdb, String locationName, CBFileId cb);
    public native int wdbFindFileNameById(long pdb, int id, CBFileName cb);
    public native int wdbFindLocationNameByFile(long pdb, String fileName, CBLocationName cb);
    public native int wdbFindWeatherDetailsByFile(long pdb, String fileName, CBWeatherDetails cb);
    /**
     * Returns nothing, so version details arrive only through the CBVersion listener.
     */
    public native void wdbGetVersion(long pdb, CBVersion cb);
    public native int wdbFindAllRegions(long pdb, CBRegion cb);
    public native int wdbFindAllCountries(long pdb, CBCountry cb);

    public native int wdbFindLocationsByRegion(long pdb, int region_id, CBLocation cb);
    public native int wdbFindLocationsByCountry(long pdb, int country_id, CBLocation cb);
    public native int wdbFindAllLocations(long pdb, CBLocation cb);

    public native int wdbFindWeatherDataByLocation(long pdb, int location_id, CBWeatherData cb);

    /**
     * The private native variants take the array as Object with a byte offset and a direct flag,
     * the same shape the IntBuffer adaptation produces.
     */
    private native int wdbOpenExt1(Object ppdb, int ppdb_offset, boolean ppdb_is_direct, String dsn, int version_id, int lan_id, CBUpdate cb);
    public int wdbOpenExt(long[] ppdb, int ppdb_offset, String dsn, int version_id, int lan_id, CBUpdate cb) {
        if (ppdb != null && ppdb.length <= ppdb_offset) {
            throw new RuntimeException("array offset argument \"id_offset\" ("+ppdb_offset+") equals or exceeds array length ("+ppdb.length+")");
        }
        // Longs are 8 bytes, hence 2 * 4: a ppdb_offset of 1 becomes byte offset 8, and false
        // marks a heap array.
        int _res = wdbOpenExt1(ppdb, 2 * 4 * ppdb_offset, false, dsn, version_id, lan_id, cb);
        return _res;
    }

    private native int wdbOpen1(Object ppdb, int ppdb_offset, boolean ppdb_is_direct, int version_id, int lan_id, CBUpdate cb);
    public int wdbOpen(long[] ppdb, int ppdb_offset, int version_id, int lan_id, CBUpdate cb) {
        if (ppdb != null && ppdb.length <= ppdb_offset) {
            throw new RuntimeException("array offset argument \"id_offset\" ("+ppdb_offset+") equals or exceeds array length ("+ppdb.length+")");
        }
        // Same conversion as in wdbOpenExt; the two differ only in whether a dsn string is passed.
        int _res = wdbOpen1(ppdb, 2 * 4 * ppdb_offset, false, version_id, lan_id, cb);
        return _res;
    }

    public native int wdbAttach(long pdb, String alias, String filePath, CBUpdate cb);

    /**
     * User catalogs and user data are scoped by the alias string, as are the add, delete and
     * update calls above.
     */
    public native int wdbFindAllUserCatalogs(long pdb, String alias, CBUserCatalog cb);
    public native int wdbFindAllUserData(long pdb, String alias, CBUserData cb);

    /**
     * Each of the two buffers is converted on its own, so one may be direct and the other
     * heap-backed.
     */
    public int wdbSaveUserData(long pdb, String alias, IntBuffer data_id, IntBuffer catalog_ids, int n_catalogs, String locationName, String fileName, Double longitude, Double latitude, Double altitude, Double timezone, String comment, String description, boolean show_on_globe) {
        final boolean data_id_is_direct = Buffers.isDirect(data_id);
        final boolean catalog_ids_is_direct = Buffers.isDirect(catalog_ids);
        // show_on_globe is sent as 1 or 0, and the boxed coordinate Doubles pass through
        // unchanged, so null values reach the native call as null.
        int _res = wdbSaveUserData1(pdb, alias,
                data_id_is_direct ? data_id : Buffers.getArray(data_id),
                data_id_is_direct ? Buffers.getDirectBufferByteOffset(data_id) : Buffers.getIndirectBufferByteOffset(data_id),
                data_id_is_direct,
                catalog_ids_is_direct ? catalog_ids : Buffers.getArray(catalog_ids),
                catalog_ids_is_direct ? Buffers.getDirectBufferByteOffset(catalog_ids) : Buffers.getIndirectBufferByteOffset(catalog_ids),
                catalog_ids_is_direct,
                n_catalogs,locationName,fileName,longitude,latitude,altitude,timezone,comment,description,show_on_globe?1:0);

        return _res;
    }

    private native int wdbSaveUserData1(long pdb, String alias,
                                        Object data_id, int data_id_offset, boolean data_id_is_direct,
                                        Object catalog_ids, int catalog_ids_offset, boolean catalog_ids_is_direct,
                                        int n_catalogs, String locationName, String fileName,
                                        Double longitude, Double latitude, Double altitude, Double timezone,
                                        String comment, String description, int show_on_globe);
    /**
     * Validates both offsets against their arrays before any native call, then scales each by 4
     * bytes per int; for example, a catalog_ids_offset of 2 becomes 8.
     */
    public int wdbSaveUserData(long pdb, String alias, int[] data_id, int data_id_offset, int[] catalog_ids, int catalog_ids_offset, int n_catalogs, String locationName, String fileName, Double longitude, Double latitude, Double altitude, Double timezone, String comment, String description, boolean show_on_globe) {
        if (data_id != null && data_id.length <= data_id_offset) {
            throw new RuntimeException("array offset argument \"dataId_offset\" ("+data_id_offset+") equals or exceeds array length ("+data_id.length+")");
        }
        if (catalog_ids != null && catalog_ids.length <= catalog_ids_offset) {
            throw new RuntimeException("array offset argument \"catalogId_offset\" ("+catalog_ids_offset+") equals or exceeds array length ("+catalog_ids.length+")");
        }
        int _res = wdbSaveUserData1(pdb, alias, data_id, 1 * 4 * data_id_offset, false, catalog_ids, 1 * 4 * catalog_ids_offset, false, n_catalogs, locationName, fileName, longitude, latitude, altitude, timezone, comment, description, show_on_globe?1:0);
        return _res;
    }



}
