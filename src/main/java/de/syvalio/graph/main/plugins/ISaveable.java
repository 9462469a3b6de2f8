package de.syvalio.graph.main.plugins;

import de.syvalio.graph.main.core.data.et.WufiException;

import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Komponente kann Daten beim speichern in ein Projekt mit aufnehmen
 *
 */
public interface ISaveable {

    /**
     * Liefere den Namen einer Komponente, unter der die Daten in einem XML gespeichert werden.
     * Beteiligte Plugins müssen verschiedene Namen für ihre Tabs verwenden
     *
     * @return Name des Abschnittes
     */
    public String getSection();


    /**
     * Lade Daten im XML-Format
     *
     * @param r        Einlesender Stream
     * @param f        Datei deren Unterverzeichnis benutzt werden soll
     * @param relative Sind die Pfadangaben der Dateien relative Pfade oder absolute Pfade
     * @throws XMLStreamException Fehler beim Einlesen der Daten
     */
    public void loadXML(XMLStreamReader r, File f, boolean relative) throws XMLStreamException, IOException, WufiException;


    /**
     * Speichere Daten im XML-Format
     *
     * @param w      Ausgabestream in den die XML-Daten geschrieben werden
     * @param folder Folgende Dateien werden dieses Unterverzeichnis nutzen
     * @throws XMLStreamException Fehler beim Schreiben der Daten
     */
    public void saveXML(XMLStreamWriter w, File folder) throws XMLStreamException;
}
