/*
 * Stores plugin state as a versioned section of an XML project file. Saving writes the current
 * format version as an attribute and then hands the writer to saveXML2. Loading reads the stored
 * version into the version field and then calls loadXML2 with it, so subclasses can still parse
 * sections written in older formats. Both directions remember the file being read or written in
 * the file field.
 */
package de.syvalio.graph.main.plugins.uc;

import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.plugins.ISaveable;
import de.syvalio.graph.plugins.general.gridselection.core.IType;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class AbstractSaveable extends XMLUtil implements ISaveable {
  /**
   * Despite the name, this is the attribute that holds the version number, used for both reading
   * and writing.
   */
  public static final String SECTION_NAME = "version";
  
  private final String section;
  private final int localVersion;

  protected int version;
  protected File file;
  
  protected AbstractSaveable(final String section, final int version, final List<IType> types) {
    super(types);
    this.section = section;
    this.localVersion = version;
  }
  
  @Override
  public String getSection() {
    return section;
  }
  
  @Override
  public void loadXML(final XMLStreamReader reader, final File file, final boolean validCase) throws XMLStreamException, IOException, WufiException {
    this.file = file;
    
    // The reader must sit on a start element. A missing or empty attribute counts as version 0,
    // and non-numeric text makes parseInt throw NumberFormatException.
    String versionAttr = reader.getAttributeValue(null, SECTION_NAME);
    if (versionAttr == null || versionAttr.isEmpty()) {
      version = 0;
    } else {
      version = Integer.parseInt(versionAttr);
    }
    
    loadXML2(reader, version, validCase);
  }
  
  protected abstract void loadXML2(final XMLStreamReader reader, final int version, final boolean validCase) throws XMLStreamException, IOException, WufiException;
  
  @Override
  public void saveXML(final XMLStreamWriter writer, final File file) throws XMLStreamException {
    // Attributes have to be written before any child content, so the version goes out before
    // saveXML2 writes the body.
    writer.writeAttribute(SECTION_NAME, String.valueOf(localVersion));
    this.file = file;
    saveXML2(writer);
  }
  
  protected abstract void saveXML2(final XMLStreamWriter writer) throws XMLStreamException;
}
