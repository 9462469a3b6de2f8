/*
 * Defines the contract for the weather database binding: integer status codes returned by its
 * operations, bit flags for update progress and for product variants, and methods that act on an
 * open database given as a long handle plus, for user data, a string alias. WeatherDB implements
 * it with native methods. Zero means success and every listed error code is negative, so callers
 * can test a result with < 0 before looking up the exact code.
 */
package de.syvalio.ext;

import java.nio.IntBuffer;

public interface IWeatherDB {
    //Error codes, update flags and product flags
    public static final int WDB_NO_SUCH_INSTANCE = -1;
    public static final int WDB_OUT_OF_SYNC = -35;
    /**
     * FLAG_ values are distinct powers of two from 1 to 16 and match the ids of cb.Flag, so
     * several can be combined in one int and tested with a bitwise AND.
     */
    public static final int FLAG_FINISHED = 16;
    public static final int WDB_NOT_ATTACHED = -23;
    public static final int WDB_NO_SUCH_DATA = -11;
    public static final int WDB_CATALOG_IS_ROOT = -5;
    public static final int FLAG_DELETE = 4;
    public static final int WDB_NO_DETAILS_FOR_FILE = -2;
    public static final int WDB_ALREADY_ATTACHED = -22;
    public static final int WDB_SCHEME_UPDATE_FAILED = -24;
    /**
     * Product values are powers of two from 1 to 128, so a set of products fits in one int mask;
     * for example WUFI1D | WUFI2D is 9.
     */
    public static final int WUFI1D = 1;
    public static final int WDB_KEY_VIOLATION = -13;
    public static final int FLAG_UPDATE = 2;
    public static final int WDB_LANGUAGE_NOT_AVAILABLE = -30;
    public static final int WDB_OK = 0;

    public static final int WDB_NO_CALLBACK = -99;
    public static final int WUFIPLUS_FREE = 64;
    public static final int WDB_CATALOG_NOT_EMPTY = -7;
    public static final int WUFIPASSIVE = 32;
    public static final int WUFI1D_LIGHT = 2;
    public static final int WDB_CATALOG_NAME_NOT_UNIQUE = -8;
    public static final int WDB_LOCK_FAILED = -4;
    public static final int WDB_FILE_NOT_FOUND = -20;
    public static final int WDB_NO_SUCH_CATALOG = -10;
    public static final int WUFI1D_ORNL = 4;
    public static final int WUFIPLUS = 16;
    public static final int WUFIPASSIVE_FREE = 128;
    public static final int WDB_ONE_CATALOG_MIN = -14;
    public static final int FLAG_INSERT = 1;
    public static final int FLAG_STEP = 8;
    /**
     * Shares the value -1 with WDB_NO_SUCH_INSTANCE, so whether -1 means the root catalog or an
     * error depends on whether a catalog id or a status is being read.
     */
    public static final int ROOT_CATALOG_ID = -1;
    public static final int WUFI2D = 8;
    public static final int WDB_CATALOG_NO_PARENT = -9;
    public static final int WDB_UNKNOWN_FILE = -3;
    public static final int WDB_CATALOG_HAS_CHILD = -6;
    public static final int WDB_DB_ERROR = -21;
    public static final int WDB_NO_SUCH_FILE_ID = -12;


    //Wrapped API methods
    public String wdbGetDefaultUserAlias();
    public int wdbLanIdByISO639_1(String iso639_1);
    public int wdbDetach(long pdb, String alias);
    public int wdbClose(long pdb);
    public void wdbClearError(long pdb);
    public String wdbGetLastError(long pdb);
    public int wdbDeleteUserData(long pdb, String alias, String fileName);
    public int wdbDeleteUserDataById(long pdb, String alias, int data_id);
    public int wdbAddUserDataToCatalogById(long pdb, String alias, int data_id, int catalog_id);
    public int wdbAddUserDataToCatalog(long pdb, String alias, String fileName, int catalog_id);
    public int wdbRemoveUserDataFromCatalogById(long pdb, String alias, int data_id, int catalog_id);
    public int wdbRemoveUserDataFromCatalog(long pdb, String alias, String fileName, int catalog_id);
    public int wdbDeleteUserCatalog(long pdb, String alias, int catalog_id);
    public int wdbUpdateUserCatalog(long pdb, String alias, int catalog_id, int parent_catalog_id, String name, int operation);
    /**
     * The two overloads take the catalog id slot either as an IntBuffer or as an int array with an
     * element offset.
     */
    public int wdbAddUserCatalog(long pdb, String alias, IntBuffer catalog_id, int parent_catalog_id, String name);
    public int wdbAddUserCatalog(long pdb, String alias, int[] catalog_id, int catalog_id_offset, int parent_catalog_id, String name);
}
