/*
 * Gives each supported database version a string key, returned by key().
 */
package de.syvalio.util;

public enum DbVersion {
    IBP_26("DB_26"),
    IBP_27("DB_27");

    private final String key;

    DbVersion(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
