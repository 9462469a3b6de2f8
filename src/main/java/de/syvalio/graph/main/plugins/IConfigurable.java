package de.syvalio.graph.main.plugins;

import com.typesafe.config.Config;

import java.util.Set;

import org.w3c.dom.Element;

/**
 * Konfigurierbare Plugins können über einen eigenen Abschnitt in der Konfigurationsdatei verfügen
 *
 */

public interface IConfigurable {


    /** Liste der Abschnitte, die dieses Panel benutzt
     * @return Unterabschnitte, die dieses Panel erwartet
     */
    Set<String> getConfigSections();


    /** Methode wird immer ausgeführt, bevor die Config-Daten noch gespeichert werden. Ist i.a. nur für
     * Plugins interessant, die keinen Boolean für die Konfigurationsseite implementieren
     * @param config Neue Config
     */
    void computeConfig(Config config);


    /**
     * Methode wird ausgeführt, nachdem alle Plugins ihre Konfigurationsdaten erhalten haben; alle späteren
     * Änderungen müssen explizit vom Plugin implementiert werden
     */
    void configurationLoaded();


    /**
     * Alle Änderungen an der Config die durchgeführt werden sollen, müssen über diese Methode laufen.
     * Ist diese nicht implementiert, dann wird der Ursprungszustand Config wieder geladen, d.h. alle Änderungen
     * gehen verloren
     * @return Neue Config
     */
    Config changeConfig();


    /**
     * Konvertierung des Configurationsabschnittes in eine Config
     * @param section Configurationsabschnitt
     * @return Config-Abhangslogische Konfiguration; müsste auf dem Wurzelelement null sein
     */
    Config convertConfigSection(Element section);


}
