package de.syvalio.graph.main.plugins;

import java.util.Set;

/**
 * Ein Empfänger eines Data-Request im Globalen Kontext
 *
 */
public interface IDataEventListener {

    /** Es wurden bestimmte Daten angefordert
     * @param keys Keys die angefordert wurden
     */
    public void dataRequestet(Set<String> keys);
}
