/*
 * An IllegalArgumentException whose message is the translated persister error template, filled in
 * with the name of the failing XML section.
 */
package de.syvalio.graph.plugins.chart.core.pluginactions.uc;

import de.syvalio.gui.translation.Translator;

public class PersisterException extends IllegalArgumentException {

    private static final long serialVersionUID = 616504165493131366L;

    public PersisterException(String xmlSection) {
        super(Translator.translate("persister.error.templateMessage", xmlSection));
    }

}
