package de.syvalio.ext;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

/**
 * Instance calls take the engine handle as materialDb. mdbGetDefaultUserAlias, the two language
 * lookups and mdbEncrypt take no handle.
 */
public interface IMaterialDB {

    /**
     * WUFI 1D material type flag.
     */
    int WUFI1D = 1;

    /**
     * WUFI 2D material type flag.
     */
    int WUFI2D = 2;

    /**
     * WUFI-material type <strong>plus</strong> flag.
     */
    int WUFIPLUS = 3;

    /**
     * WUFI-material <strong>light</strong> flag.
     */
    int WUFI1D_LIGHT = 0;

    /**
     * Journal mode <strong>delete</strong> flag.
     */
    int JOURNAL_DELETE = 1;

    /**
     * Journal mode <strong>truncate</strong> flag.
     */
    int JOURNAL_TRUNCATE = 2;

    /**
     * Journal mode <strong>persist</strong> flag.
     */
    int JOURNAL_PERSIST = 3;

    /**
     * Journal mode <strong>memory</strong> flag.
     */
    int JOURNAL_MEMORY = 4;

    /**
     * Journal mode <strong>WAL</strong> flag.
     */
    int JOURNAL_WAL = 5;

    /**
     * Input flag <strong>construction</strong> flag.
     */
    int FLAG_CONSTRUCTION = 64;

    /**
     * Input flag <strong>material</strong> flag.
     */
    int FLAG_MATERIAL = 32;

    /**
     * Input flag <strong>step</strong> flag.
     */
    int FLAG_STEP = 8;

    /**
     * Input flag <strong>finished</strong> flag.
     */
    int FLAG_FINISHED = 16;

    /**
     * Cursor <strong>insert</strong> flag.
     */
    int FLAG_INSERT = 1;

    /**
     * Cursor <strong>update</strong> flag.
     */
    int FLAG_UPDATE = 2;

    /**
     * Cursor <strong>delete</strong> flag.
     */
    int FLAG_DELETE = 4;

    /**
     * Cursor <strong>remove</strong> flag.
     */
    int FLAG_REMOVE = 5;

    /**
     * Cursor <strong>restore</strong> flag.
     */
    int FLAG_RESTORE = 6;

    /**
     * Internal id of the root catalog.
     */
    int ROOT_CATALOG_ID = -1;

    /**
     * No error occurred, everything went as intended.
     */
    int MDB_OK = 0;

    /**
     * No such instance - the instance id is invalid.
     */
    int MDB_NO_SUCH_INSTANCE = -1;

    /**
     * Catalog is not empty and can not be deleted.
     */
    int MDB_CATALOG_NOT_EMPTY = -7;

    /**
     * Catalog is the root catalog.
     */
    int MDB_CATALOG_IS_ROOT = -5;

    /**
     * Lock failed probably by another process.
     */
    int MDB_LOCK_FAILED = -4;

    /**
     * Catalog has at least one child and can not be deleted.
     */
    int MDB_CATALOG_HAS_CHILD = -6;

    /**
     * Catalog name is not unique.
     */
    int MDB_CATALOG_NAME_NOT_UNIQUE = -8;

    /**
     * Catalog with the given id was not found and therefore the parent id
     * value is not valid;
     */
    int MDB_CATALOG_NO_PARENT = -9;

    /**
     * Catalog with the given id was not found.
     */
    int MDB_NO_SUCH_CATALOG = -10;

    /**
     * The record was not found.
     */
    int MDB_NO_SUCH_DATA = -11;

    /**
     * Key is not unique and does not allow duplicates.
     */
    int MDB_KEY_VIOLATION = -13;

    /**
     * Minimum number of catalogs required in a single level reached and
     * can not be removed, delete first other catalogs.
     */
    int MDB_ONE_CATALOG_MIN = -14;

    /**
     * The given file could not be found but should exist.
     * This error could be caused by a wrong file name.
     */
    int MDB_FILE_NOT_FOUND = -20;

    /**
     * The given file could not be opened.
     * This error could be caused by a non-readable/writable file or a
     * file being locked by another process.
     */
    int MDB_DB_ERROR = -21;

    /**
     * Database is already attached and can not be attached twice in a session.
     */
    int MDB_ALREADY_ATTACHED = -22;

    /**
     * Alias is not attached/opened - this includes trying to detach a database
     * which has no attached file.
     */
    int MDB_NOT_ATTACHED = -23;

    /**
     * Database synchronization failed and can not be handled. Try to close
     * the file and then re-open (re-attach) the material database.
     */
    int MDB_OUT_OF_SYNC = -35;

    /**
     * The file is unknown to the material database.
     */
    int MDB_UNKNOWN_FILE = -3;

    /** No callback available. */
    int MDB_NO_CB = -40;
    /**
     * mdbLanIdForISO639_1 returns this in place of a language id when no language matches the
     * given ISO 639-1 code.
     */
    int MDB_LANGUAGE_NOT_AVAILABLE = -30;

    /**
     * @return default user alias
     */
    String mdbGetDefaultUserAlias();

    /**
     * @param iso639Code ISO 639-1 encoded language code
     * @return corresponding language id or {@link #MDB_LANGUAGE_NOT_AVAILABLE} if not available
     */
    int mdbLanIdForISO639_1(String iso639Code);

    /**
     * @param languageId language id number
     * @return ISO 639-1 language code encoded language
     */
    String mdbISO639_1ForLanId(int languageId);

    /**
     * Set the journal mode.
     *
     * @param materialDb     need to be instance of {@link MaterialDB}
     * @param databaseAlias  the users database alias the mode should be set for
     * @param journalMode    {@code >= 1} valid journal mode
     * @return MDB_OK        (0) if operation succeeded or negative error code
     */
    int mdbSetJournalMode(long materialDb, String databaseAlias, int journalMode);

    /**
     * Detach a given database file.
     *
     * @param materialDb     need to be instance of {@link MaterialDB}
     * @param databaseAlias  the users database alias that should be detached (disconnected)
     * @return MDB_OK        (0) if operation succeeded or negative error code
     */
    int mdbDetach(long materialDb, String databaseAlias);

    /**
     * Closes the material database engine and releases all resources.
     *
     * @param materialDb need to be instance of {@link MaterialDB}
     * @return MDB_OK if success, other integer values indicate an error.
     */
    int mdbClose(long materialDb);

    /**
     * The function resets the error message.
     *
     * @param materialDb need to be instance of {@link MaterialDB}
     */
    void mdbClearError(long materialDb);

    /**
     * Get the error message if any error has occurred.
     *
     * @param materialDb need to be instance of {@link MaterialDB}
     * @return the last error, if the error occurred on this instance, otherwise
     *         an empty string.
     */
    String mdbGetLastError(long materialDb);


    /**
     * Save a new or update an existing user material.
     *
     * @param materialDb         need to be instance of {@link MaterialDB}
     * @param databaseAlias      database of the user or the user itself
     * @param catalogIds         catalog ids
     * @param cursor             cursor flag
     * @param materialId         the material id
     * @param name               name value
     * @param description        description value
     * @param type               material type
     * @param density            the bulk density {@code >= 0.0}
     * @param porosity           the total open porosity (volume-related, in m³/m³) {@code 0.0 <= x <= 1.0}
     * @param vaporResistance    the vapour resistance value
     * @param conductivity       the thermal conductivity lamda (in W/(m*K)) {@code >= 0.0}
     * @param heatCapacity       the effective heat capacity value (in J/(kg*K)) {@code >= 0.0}
     * @param emissivity         the long wave emissivity {@code 0.0 <= x <= 1.0}
     * @param absorptance        the long wave absorptance {@code 0.0 <= x <= 1.0}
     * @param reflectance        the short wave reflectance {@code 0.0 <= x <= 1.0}
     * @param transmittance      the short wave transmittance {@code 0.0 <= x <= 1.0}
     * @param hygroscopicPoint   the hygroscopic sorption value (in m3/m3) {@code 0.0 <= x <= 1.0}
     * @param hygroscopicFactor  the hygroscopic sorption coefficient
     * @param porosityPoint      the capillary moisture value (in m³/m³) {@code 0.0 <= x <= 1.0}
     * @param porosityFactor     the capillary moisture coefficient
     * @param saturationPoint    the capillary saturation value (in m³/m³) {@code 0.0 <= x <= 1.0}
     * @param saturationFactor   the capillary saturation factor
     * @param created            the creation record time
     * @param modified           the modification record time
     * @param spectrumType       spectrum type
     * @param spectrum           spectrum values
     * @param absorptionType     absorption type
     * @param absorptionSamples  absorption samples
     * @param absorptionLength   absorption length
     * @param absorptionIndex    absorption index
     * @param absorptionValues   absorption values
     * @param emissionType       emission type
     * @param emissionSamples    emission samples
     * @param emissionLength     emission length
     * @param emissionIndex      emission index
     * @param emissionValues     emission values
     * @param reflectionType     reflection type
     * @param reflectionSamples  reflection samples
     * @param reflectionLength   reflection length
     * @param reflectionIndex    reflection index
     * @param reflectionValues   reflection values
     * @param transmissionType   transmission type
     * @param transmissionSamples transmission samples
     * @param transmissionLength transmission length
     * @param transmissionIndex  transmission index
     * @param transmissionValues transmission values
     * @param shortWaveType      short-wave type
     * @param shortWaveSamples   short-wave samples
     * @param shortWaveLength    short-wave length
     * @param shortWaveIndex     short-wave index
     * @param shortWaveValues    short-wave values
     * @param longWaveType       long-wave type
     * @param longWaveSamples    long-wave samples
     * @param longWaveLength     long-wave length
     * @param longWaveIndex      long-wave index
     * @param longWaveValues     long-wave values
     * @param radiationType      radiation type
     * @param radiationSamples   radiation samples
     * @param radiationLength    radiation length
     * @param radiationIndex     radiation index
     * @param radiationValues    radiation values
     * @return MDB_OK if success or a negative error code.
     */
    int mdbUserSaveMaterial(long materialDb, String databaseAlias,
                            IntBuffer catalogIds, int cursor, IntBuffer materialId,
                            String name, String description, int type,
                            double density, double porosity, double vaporResistance, double conductivity, double heatCapacity,
                            double emissivity, double absorptance, double reflectance, double transmittance,
                            double hygroscopicPoint, double hygroscopicFactor, double porosityPoint, double porosityFactor,
                            double saturationPoint, double saturationFactor,
                            long created, long modified,
                            int spectrumType, DoubleBuffer spectrum,
                            int absorptionType, int absorptionSamples, int absorptionLength,
                            DoubleBuffer absorptionIndex, DoubleBuffer absorptionValues,
                            int emissionType, int emissionSamples, int emissionLength,
                            DoubleBuffer emissionIndex, DoubleBuffer emissionValues,
                            int reflectionType, int reflectionSamples, int reflectionLength,
                            DoubleBuffer reflectionIndex, DoubleBuffer reflectionValues,
                            int transmissionType, int transmissionSamples, int transmissionLength,
                            DoubleBuffer transmissionIndex, DoubleBuffer transmissionValues,
                            int shortWaveType, int shortWaveSamples, int shortWaveLength,
                            DoubleBuffer shortWaveIndex, DoubleBuffer shortWaveValues,
                            int longWaveType, int longWaveSamples, int longWaveLength,
                            DoubleBuffer longWaveIndex, DoubleBuffer longWaveValues,
                            int radiationType, int radiationSamples, int radiationLength,
                            DoubleBuffer radiationIndex, DoubleBuffer radiationValues);

    /**
     * Array variant: save a new or update an existing user material.
     * Every array is followed by its length.
     *
     * @param materialDb              need to be instance of {@link MaterialDB}
     * @param databaseAlias           database of the user or the user itself
     * @param catalogIds              catalog ids
     * @param catalogIdLength         size of the catalog ids array
     * @param cursor                  cursor flag
     * @param materialId              the material id
     * @param materialIdLength        size of the material id array
     * @param name                    name value
     * @param description             description value
     * @param type                    material type
     * @param density                 the bulk density {@code >= 0.0}
     * @param porosity                the total open porosity (volume-related, in m³/m³) {@code 0.0 <= x <= 1.0}
     * @param vaporResistance         the vapour resistance value
     * @param conductivity            the thermal conductivity lamda (in W/(m*K)) {@code >= 0.0}
     * @param heatCapacity            the effective heat capacity value (in J/(kg*K)) {@code >= 0.0}
     * @param emissivity              the long wave emissivity {@code 0.0 <= x <= 1.0}
     * @param absorptance             the long wave absorptance {@code 0.0 <= x <= 1.0}
     * @param reflectance             the short wave reflectance {@code 0.0 <= x <= 1.0}
     * @param transmittance           the short wave transmittance {@code 0.0 <= x <= 1.0}
     * @param hygroscopicPoint        the hygroscopic sorption value (in m3/m3) {@code 0.0 <= x <= 1.0}
     * @param hygroscopicFactor       the hygroscopic sorption coefficient
     * @param porosityPoint           the capillary moisture value (in m³/m³) {@code 0.0 <= x <= 1.0}
     * @param porosityFactor          the capillary moisture coefficient
     * @param saturationPoint         the capillary saturation value (in m³/m³) {@code 0.0 <= x <= 1.0}
     * @param saturationFactor        the capillary saturation factor
     * @param created                 the creation record time
     * @param modified                the modification record time
     * @return MDB_OK if success or a negative error code.
     */
    int mdbUserSaveMaterial(long materialDb, String databaseAlias,
                            int[] catalogIds, int catalogIdLength, int cursor, int[] materialId, int materialIdLength,
                            String name, String description, int type,
                            double density, double porosity, double vaporResistance, double conductivity, double heatCapacity,
                            double emissivity, double absorptance, double reflectance, double transmittance,
                            double hygroscopicPoint, double hygroscopicFactor, double porosityPoint, double porosityFactor,
                            double saturationPoint, double saturationFactor,
                            long created, long modified,
                            int spectrumType, double[] spectrum, int spectrumLength,
                            int absorptionType, int absorptionSamples, int absorptionLength,
                            double[] absorptionIndex, int absorptionIndexLength,
                            double[] absorptionValues, int absorptionValuesLength,
                            int emissionType, int emissionSamples, int emissionLength,
                            double[] emissionIndex, int emissionIndexLength,
                            double[] emissionValues, int emissionValuesLength,
                            int reflectionType, int reflectionSamples, int reflectionLength,
                            double[] reflectionIndex, int reflectionIndexLength,
                            double[] reflectionValues, int reflectionValuesLength,
                            int transmissionType, int transmissionSamples, int transmissionLength,
                            double[] transmissionIndex, int transmissionIndexLength,
                            double[] transmissionValues, int transmissionValuesLength,
                            int shortWaveType, int shortWaveSamples, int shortWaveLength,
                            double[] shortWaveIndex, int shortWaveIndexLength,
                            double[] shortWaveValues, int shortWaveValuesLength,
                            int longWaveType, int longWaveSamples, int longWaveLength,
                            double[] longWaveIndex, int longWaveIndexLength,
                            double[] longWaveValues, int longWaveValuesLength,
                            int radiationType, int radiationSamples, int radiationLength,
                            double[] radiationIndex, int radiationIndexLength,
                            double[] radiationValues, int radiationValuesLength);


    /**
     * Removes the material from the database.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param materialId            the material id
     * @return if success the method returns {@link #MDB_OK}.
     *         If the material instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     */
    int mdbUserDeleteMaterial(long materialDb, String databaseAlias, int materialId);

    /**
     * Removes the material to the trash bin.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param materialId            the material id
     * @return if success the method returns {@link #MDB_OK}.
     *         If the material instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     */
    int mdbUserRemoveMaterial(long materialDb, String databaseAlias, int materialId);

    /**
     * Restores the material back to its previous catalog.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param materialId            the material id
     * @return if success the method returns {@link #MDB_OK}.
     *         If the material instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     */
    int mdbUserRestoreMaterial(long materialDb, String databaseAlias, int materialId);

    /**
     * Add a material to a catalog if not already there.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param materialId            the material id
     * @param catalogId             the catalog to which it should be added
     * @return if success the method returns {@link #MDB_OK}.
     *         If the material or catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     *         It final returns {@link #MDB_KEY_VIOLATION} if a duplicate for the given material and catalog id was found.
     */
    int mdbUserAddMaterialToCatalog(long materialDb, String databaseAlias, int materialId, int catalogId);

    /**
     * Removes the material from the catalog.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param materialId            the material id
     * @param catalogId             the catalog to remove from
     * @return if success the method returns {@link #MDB_OK}.
     *         If the material or catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     */
    int mdbUserDeleteMaterialFromCatalog(long materialDb, String databaseAlias, int materialId, int catalogId);

    /**
     * Remove the material from the catalog and add it to the trash bin.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param materialId            the material id
     * @param catalogId             the catalog to remove from
     * @return if success the method returns {@link #MDB_OK}.
     *         If the material or catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     */
    int mdbUserRemoveMaterialFromCatalog(long materialDb, String databaseAlias, int materialId, int catalogId);

    /**
     * Save a new or update an existing construction.
     *
     * @param materialDb       need to be instance of {@link MaterialDB}
     * @param databaseAlias    database of the user or the user itself
     * @param catalogIds       catalog ids
     * @param cursor           cursor flag
     * @param constructionId   the construction id
     * @param name             name value
     * @param description      description value
     * @param thickness        the construction thickness
     * @param type             construction type
     * @param materialIds      material ids
     * @param exposedSurfaces  exposed surfaces
     * @param layerThickness   layer thickness
     * @param layerOrientation material layer orientation
     * @param created construction creation time
     * @param modified construction modification time
     * @return MDB_OK if success or a negative error code.
     */
    int mdbUserSaveConstruction(long materialDb, String databaseAlias,
                                IntBuffer catalogIds, int cursor, IntBuffer constructionId,
                                String name, String description, double thickness, int type,
                                IntBuffer materialIds,
                                IntBuffer exposedSurfaces,
                                DoubleBuffer layerThickness,
                                IntBuffer layerOrientation,
                                long created, long modified);

    /**
     * Array variant: save a new or update an existing construction.
     * Every array is followed by its length.
     *
     * @param materialDb               need to be instance of {@link MaterialDB}
     * @param databaseAlias            database of the user or the user itself
     * @param catalogIds               catalog ids
     * @param catalogIdLength          size of the catalog ids array
     * @param cursor                   cursor flag
     * @param constructionId           the construction id
     * @param constructionIdLength     size of the construction id array
     * @param name                     name value
     * @param description              description value
     * @param thickness                the construction thickness
     * @param type                     construction type
     * @param materialIds              material ids
     * @param materialIdLength         size of the material ids array
     * @param exposedSurfaces          exposed surfaces
     * @param exposedSurfacesLength    size of the exposed surfaces array
     * @param layerThickness           layer thickness
     * @param layerThicknessLength     size of the layer thickness array
     * @param layerOrientation         material layer orientation
     * @param layerOrientationLength   size of the layer orientation array
     * @param created construction creation time
     * @param modified construction modification time
     * @return MDB_OK if success or a negative error code.
     */
    int mdbUserSaveConstruction(long materialDb, String databaseAlias,
                                int[] catalogIds, int catalogIdLength, int cursor,
                                int[] constructionId, int constructionIdLength,
                                String name, String description, double thickness, int type,
                                int[] materialIds, int materialIdLength,
                                int[] exposedSurfaces, int exposedSurfacesLength,
                                double[] layerThickness, int layerThicknessLength,
                                int[] layerOrientation, int layerOrientationLength,
                                long created, long modified);

    /**
     * Removes the construction from the database.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param constructionId        the construction id
     * @return if success the method returns {@link #MDB_OK}.
     *         If the construction instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     */
    int mdbUserDeleteConstruction(long materialDb, String databaseAlias, int constructionId);

    /**
     * Removes the construction to the trash bin.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param constructionId        the construction id
     * @return if success the method returns {@link #MDB_OK}.
     *         If the construction instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     */
    int mdbUserRemoveConstruction(long materialDb, String databaseAlias, int constructionId);

    /**
     * Restores the construction back to its previous catalog.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param constructionId        the construction id
     * @return if success the method returns {@link #MDB_OK}.
     *         If the construction instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     */
    int mdbUserRestoreConstruction(long materialDb, String databaseAlias, int constructionId);

    /**
     * Add a construction to a catalog if not already there.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user it self
     * @param constructionId        the construction id
     * @param catalogId             the catalog to which it should be added
     * @return if success the method returns {@link #MDB_OK}.
     *         If the construction or catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     *         It final returns {@link #MDB_KEY_VIOLATION} if a duplicate for the given construction and catalog id was found.
     */
    int mdbUserAddConstructionToCatalog(long materialDb, String databaseAlias, int constructionId, int catalogId);

    /**
     * Removes the construction from the catalog.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param constructionId        the construction id
     * @param catalogId             the catalog to remove from
     * @return if success the method returns {@link #MDB_OK}.
     *         If the construction or catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     */
    int mdbUserDeleteConstructionFromCatalog(long materialDb, String databaseAlias, int constructionId, int catalogId);

    /**
     * Remove the construction from the catalog and add it to the trash bin.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         database of the user or the user itself
     * @param constructionId        the construction id
     * @param catalogId             the catalog to remove from
     * @return if success the method returns {@link #MDB_OK}.
     *         If the construction or catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If the database is locked or the connection is lost {@link #MDB_DB_ERROR} will be returned.
     */
    int mdbUserRemoveConstructionFromCatalog(long materialDb, String databaseAlias, int constructionId, int catalogId);

    /**
     * Removes a catalog from the material database. The catalog will only be
     * removed if not child element is associated, otherwise the function
     * will return MDB_CATALOG_HAS_CHILD;
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         alias of the user
     * @param catalogId             the catalog id
     * @return if success the method returns {@link #MDB_OK}.
     *         If database is locked or connection is lost {@link #MDB_DB_ERROR} will be returned.
     *         If catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If catalog has child item the method returns {@link #MDB_CATALOG_HAS_CHILD}.
     */
    int mdbUserDeleteMaterialCatalog(long materialDb, String databaseAlias, int catalogId);

    /**
     * Hides a catalog from the material database. The catalog will only be
     * hidden if not child element is associated, otherwise the function
     * will return MDB_CATALOG_HAS_CHILD;
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         alias of the user
     * @param catalogId             the catalog id
     * @return if success the method returns {@link #MDB_OK}.
     *         If database is locked or connection is lost {@link #MDB_DB_ERROR} will be returned.
     *         If catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If catalog has child item the method returns {@link #MDB_CATALOG_HAS_CHILD}.
     */
    int mdbUserRemoveMaterialCatalog(long materialDb, String databaseAlias, int catalogId);

    /**
     * Restores a previous hidden catalog for the material database.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         alias of the user
     * @param catalogId             the catalog id to restore
     * @return if success the method returns {@link #MDB_OK}.
     *         If database is locked or connection is lost {@link #MDB_DB_ERROR} will be returned.
     *         If catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     */
    int mdbUserRestoreMaterialCatalog(long materialDb, String databaseAlias, int catalogId);

    /**
     * Updates the catalog data.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         alias of the user
     * @param catalogId             the unique catalog id
     * @param parentId              the catalogs parent id
     * @param name                  the catalog name
     * @param purpose               the catalog purpose
     * @return catalog id if success or negative error code. If the catalog instance
     *         could not be found: {@link #MDB_NO_SUCH_CATALOG}
     *         Other error codes:
     *         {@link #MDB_CATALOG_NO_PARENT} - parent value is not valid<br>
     *         {@link #MDB_CATALOG_NAME_NOT_UNIQUE} - name has to be unique<br>
     *         {@link #MDB_KEY_VIOLATION} - the instance_id already exists<br>
     *         {@link #MDB_DB_ERROR} - problem with the database (e.g., file-based database read/write issues, locks, etc)
     */
    int mdbUserUpdateMaterialCatalog(long materialDb, String databaseAlias, int catalogId, int parentId, String name, int purpose);

    /**
     * Add a new catalog according to the parameters.
     *
     * @param materialDb                need to be instance of {@link MaterialDB}
     * @param databaseAlias             alias of the user
     * @param catalogId                 the catalog id
     * @param parentId                  the catalogs parent id
     * @param name                      the catalog name
     * @return                          {@link #MDB_OK} or a negative error code, e.g.:<br>
     *         {@link #MDB_DB_ERROR} - Problem with the database<br>
     *         {@link #MDB_CATALOG_NO_PARENT} - Catalog parent does not exist.
     */
    int mdbUserAddMaterialCatalog(long materialDb, String databaseAlias, IntBuffer catalogId, int parentId, String name);

    /**
     * Array variant: add a new catalog according to the parameters.
     *
     * @param materialDb                need to be instance of {@link MaterialDB}
     * @param databaseAlias             alias of the user
     * @param catalogId                 the catalog id
     * @param catalogIdLength           size of the catalog id array
     * @param parentId                  the catalogs parent id
     * @param name                      the catalog name
     * @return                          {@link #MDB_OK} or a negative error code, e.g.:<br>
     *         {@link #MDB_DB_ERROR} - Problem with the database<br>
     *         {@link #MDB_CATALOG_NO_PARENT} - Catalog parent does not exist.
     */
    int mdbUserAddMaterialCatalog(long materialDb, String databaseAlias,
                                  int[] catalogId, int catalogIdLength, int parentId, String name);

    /**
     * Removes a catalog from the material database. The catalog will only be
     * removed if not child element is associated, otherwise the function
     * will return MDB_CATALOG_HAS_CHILD;
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         alias of the user
     * @param catalogId             the catalog id
     * @return if success the method returns {@link #MDB_OK}.
     *         If database is locked or connection is lost {@link #MDB_DB_ERROR} will be returned.
     *         If catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If catalog has child item the method returns {@link #MDB_CATALOG_HAS_CHILD}.
     */
    int mdbUserDeleteConstructionCatalog(long materialDb, String databaseAlias, int catalogId);

    /**
     * Hides a catalog from the material database. The catalog will only be
     * hidden if not child element is associated, otherwise the function
     * will return MDB_CATALOG_HAS_CHILD;
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         alias of the user
     * @param catalogId             the catalog id
     * @return if success the method returns {@link #MDB_OK}.
     *         If database is locked or connection is lost {@link #MDB_DB_ERROR} will be returned.
     *         If catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     *         If catalog has child item the method returns {@link #MDB_CATALOG_HAS_CHILD}.
     */
    int mdbUserRemoveConstructionCatalog(long materialDb, String databaseAlias, int catalogId);

    /**
     * Restores a previous hidden catalog for the material database.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         alias of the user
     * @param catalogId             the catalog id
     * @return if success the method returns {@link #MDB_OK}.
     *         If database is locked or connection is lost {@link #MDB_DB_ERROR} will be returned.
     *         If catalog instance can not be found, the method returns {@link #MDB_NO_SUCH_DATA}.
     */
    int mdbUserRestoreConstructionCatalog(long materialDb, String databaseAlias, int catalogId);

    /**
     * Updates the catalog data.
     *
     * @param materialDb            need to be instance of {@link MaterialDB}
     * @param databaseAlias         alias of the user
     * @param catalogId             the catalog id
     * @param parentId              the catalogs parent id
     * @param name                  the catalog name
     * @param purpose               the catalog purpose
     * @return catalog id if success or negative error code. If the catalog instance
     *         could not be found: {@link #MDB_NO_SUCH_CATALOG}
     *         Other error codes:
     *         {@link #MDB_CATALOG_NO_PARENT} - parent value is not valid<br>
     *         {@link #MDB_CATALOG_NAME_NOT_UNIQUE} - name has to be unique<br>
     *         {@link #MDB_KEY_VIOLATION} - the instance_id already exists<br>
     *         {@link #MDB_DB_ERROR} - problem with the database (e.g., file-based database read/write issues, locks, etc)
     */
    int mdbUserUpdateConstructionCatalog(long materialDb, String databaseAlias, int catalogId, int parentId, String name, int purpose);

    /**
     * Add a new catalog according to the parameters.
     *
     * @param materialDb                need to be instance of {@link MaterialDB}
     * @param databaseAlias             alias of the user
     * @param catalogId                 the catalog id
     * @param parentId                  the catalogs parent id
     * @param name                      the catalog name
     * @return                          {@link #MDB_OK} or a negative error code, e.g.:<br>
     *         {@link #MDB_DB_ERROR} - Problem with the database<br>
     *         {@link #MDB_CATALOG_NO_PARENT} - Catalog parent does not exist.
     */
    int mdbUserAddConstructionCatalog(long materialDb, String databaseAlias, IntBuffer catalogId, int parentId, String name);

    /**
     * Array variant: add a new catalog according to the parameters.
     *
     * @param materialDb                need to be instance of {@link MaterialDB}
     * @param databaseAlias             alias of the user
     * @param catalogId                 the catalog id
     * @param catalogIdLength           size of the catalog id array
     * @param parentId                  the catalogs parent id
     * @param name                      the catalog name
     * @return                          {@link #MDB_OK} or a negative error code, e.g.:<br>
     *         {@link #MDB_DB_ERROR} - Problem with the database<br>
     *         {@link #MDB_CATALOG_NO_PARENT} - Catalog parent does not exist.
     */
    int mdbUserAddConstructionCatalog(long materialDb, String databaseAlias,
                                      int[] catalogId, int catalogIdLength, int parentId, String name);

    /**
     * Encrypts the given string.
     *
     * @param toEncrypt string to be encrypted
     * @return value 0 or an error code, see {@link #mdbGetLastError(long)}.
     */
    int mdbEncrypt(String toEncrypt);
}
