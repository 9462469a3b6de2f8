package de.syvalio.graph.main.plugins;

import de.syvalio.graph.main.core.data.IWufiData;

import java.nio.file.Path;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Speichert Daten als Template-Plugin. Jedes Template-Plugin wird über abstrakte interne IDs angesprochen. So
 * können im Programm zwei oder mehr voneinander getrennte Objekte existieren, die alle als Kopien voneinander
 * unterschieden werden kennen
 *
 */
public interface ITemplate {

    /**
     * Name des Abschnittes, den dieses Panel im Template benutzt
     *
     * @return Abschnitt, den dieses Panel erwartet
     */
    String getTemplateSection();

    /**
     * Speichere die Daten als Template
     *
     * @param ids Ids der abstrakten Objekte die mit diesem Panel assoziert sind
     * @param root Root-Element für das alle Unterknoten untergehangen werden können
     * @param doc Eigentliches Document für das Erzeugen einzelner Knoten
     */
    void saveTemplate(Map<Object, String> ids, Element root, Document doc);

    /**
     * Speichere das Template über einen XML-Stream
     * @param ids Ids aller im Projekt registrierter Objekte in der aktuellen Tabelle
     * @throws javax.xml.stream.XMLStreamException Streaming Fehler beim Schreiben von XML
     */
    void saveTemplate(Map<Object, String> ids, XMLStreamWriter writer) throws XMLStreamException;


    /**
     * Lade ein Template unter Zurweisung der Objektidentifikationen. Besondere Beachtung muss bleiben, dass
     * ggf. Teile aus anderen Plugins fehlen.
     *
     * @param parentFolder Übergeordneter Ordner für im Template anliegende Files
     * @param element Neues Element das mit neuen ObjektIdentifikatoren anliegt
     * @param data Wufi Daten die benutzt werden können
     * @param replaces Vorhandene Objekte im Idset überschreiben
     */
    void applyTemplate(Path parentFolder, Element element, IWufiData data, boolean replaces);
}
