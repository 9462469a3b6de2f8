/*
 * Lets a plugin save its settings as a reusable template and apply them to other data, through
 * either a DOM element or a StAX writer. Saving stamps latestVersion into a version attribute
 * before the subclass hook writes its content. Applying reads that attribute into the version
 * field before applyTemplate2 runs, so the hook can tell which format the template was written in.
 * fitDates is a helper that pulls copied dates into the new data's period.
 */
package de.syvalio.graph.main.plugins.uc;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.plugins.ITemplate;
import de.syvalio.graph.plugins.general.gridselection.core.IType;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractTemplate extends XMLUtil implements ITemplate {
  private final String section;
  private final int latestVersion;

  protected int version;
  
  protected AbstractTemplate(final String section, final int latestVersion, final List<IType> types) {
    super(types);
    this.section = section;
    this.latestVersion = latestVersion;
  }
  
  @Override
  public String getTemplateSection() {
    return section;
  }

  @Override
  public void saveTemplate(Map<Object, String> exports, Element e, Document doc) {
    e.setAttribute("version", Integer.toString(latestVersion));
    saveTemplate2(e, doc, exports);
  }

  @Override
  public void saveTemplate(Map<Object, String> exports, XMLStreamWriter writer) throws XMLStreamException {
    writer.writeAttribute("version", Integer.toString(latestVersion));
    saveTemplate2(writer, exports);
  }
  
  protected abstract void saveTemplate2(Element e, Document doc, Map<Object, String> exports);

  protected abstract void saveTemplate2(XMLStreamWriter writer, Map<Object, String> exports) throws XMLStreamException;
  
  @Override
  public void applyTemplate(Path templatePath, Element e, IWufiData data, boolean withExport) {
    // getAttribute returns an empty string for a missing attribute, which is read as version 0;
    // text that is not a number makes parseInt throw.
    String versionAttr = e.getAttribute("version");
    if (versionAttr == null || versionAttr.isEmpty()) {
      version = 0;
    } else {
      version = Integer.parseInt(versionAttr);
    }
    applyTemplate2(templatePath, e, data, withExport);
  }

  protected abstract void applyTemplate2(Path templatePath, Element e, IWufiData data, boolean withExport);

  /**
   * A template keeps the dates of the file it was saved from. A start date outside the period of
   * the new data becomes the data's start, an end date or date outside it the data's end.
   */
  public static void fitDates(final Map<String, Object> options, final IWufiData data) {
    final Date start = data.getCalcInfo().getStartDate();
    final Date end = data.getCalcInfo().getEndDate();
    for (final String key : new String[] {"startdate", "enddate", "date"}) {
      final Object date = options.get(key);
      // Only Date values are adjusted, so absent keys and other types stay unchanged. A date equal
      // to the start or end is kept, because before and after are strict. A plain "date" outside
      // the period always becomes the end, even when it lies before the start.
      if (date instanceof Date && (((Date) date).before(start) || ((Date) date).after(end))) {
        options.put(key, "startdate".equals(key) ? start : end);
      }
    }
  }
}
