package de.syvalio.ext.cb;

/**
 * This is the only way wdbGetVersion, which returns void, hands out its values.
 */
@FunctionalInterface
public interface CBVersion {
    @SuppressWarnings("unused") //Will be called from native code
    void onGetVersion(String dsn, String wuficlimate, String wuficdk, String baseVersion, String defaultVersion, String language, String alias);
}
