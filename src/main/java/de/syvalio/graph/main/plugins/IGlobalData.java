package de.syvalio.graph.main.plugins;

import java.util.Set;

/**
 * Interface für einen Globalen Speicher der benutzt wird, um Informationen zwischen Plugins zu übertragen.
 * Im Gegensatz zu den Daten in IGraphData, handelt es sich hierbei um einen lokalen, nicht permanenten Speicher,
 * dessen Verwendung in der Regel auch nicht zu Fehlerfällen führt.
 *
 */
public interface IGlobalData {

    /**
     * Anfordern der Keys die es gibt
     */
    public Set<String> getKeys();


    /**
     * Einen neuen Key dem System bekanntgeben
     */
    public void addKey(String key);


    /**
     * Holle den Wert eines DataPlugins
     */
    public Object getValue(String pluginName);


    /**
     * Werte wieder löschen
     */
    public void clearValues();


    /**
     * Ein Wert wurde verändert
     */
    public void setValue(String key, Object value);


    /**
     * Informiere Listener, wenn Daten angefordert werden
     */
    public void addDataEventListener(IDataEventListener listener);


    /**
     * Entferne den Listener wieder von der Liste
     */
    public void removeDataEventListener(IDataEventListener listener);


    /**
     * Momentan verfügbare Daten anfordern; falls benötigte Daten
     * verfügbar sind, dann wird der Empfänger informiert.
     */
    public void requestData(IDataEventListener listener, Set<String> keys);


    /**
     * Momentan verfügbare Daten anfordern; falls benötigte Daten
     * verfügbar sind, dann wird der Empfänger informiert.
     */
    public void requestData(IDataEventListener listener, String... keys);
}
