package de.syvalio.util;

import java.util.Locale;

/**
 * The languages of the application. The ids are the numbers passed to
 * {@code de.syvalio.grid.Configuration.setLanguage(int)}; an unknown id gives English.
 */
public enum WufiLanguage implements Identifiable {
    EN(0, Locale.ENGLISH),
    DE(1, Locale.GERMAN),
    FR(2, Locale.FRENCH),
    JA(3, Locale.JAPANESE),
    KO(4, Locale.KOREAN),
    DA(5, new Locale("da"));

    private final int id;
    private final Locale locale;

    WufiLanguage(int id, Locale locale) {
        this.id = id;
        this.locale = locale;
    }

    public static WufiLanguage of(int id) {
        return Identifiable.of(WufiLanguage.class, id, EN);
    }

    @Override
    public int id() {
        return id;
    }

    public Locale locale() {
        return locale;
    }
}
