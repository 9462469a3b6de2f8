/*
 * Sends links clicked in a JavaHelp content viewer outside the help window: web links go to the
 * system browser, mailto links to the mail client, and every other link goes to the superclass,
 * which handles it in the viewer. Swing builds this UI through the static createUI factory, which
 * passes the viewer to the private constructor.
 */
package de.syvalio.graph.main.util.help;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;

import javax.help.JHelpContentViewer;
import javax.help.plaf.basic.BasicContentViewerUI;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyHelpContentViewerUI extends BasicContentViewerUI {

    private static final long serialVersionUID = -1770648721369136952L;

    private static final Logger logger = LoggerFactory.getLogger(MyHelpContentViewerUI.class);

    private MyHelpContentViewerUI(JHelpContentViewer jHelpContentViewer) {
        super(jHelpContentViewer);
    }

    /**
     * The cast throws a ClassCastException for any component that is not a JHelpContentViewer.
     */
    public static ComponentUI createUI(JComponent jComponent) {
        return new MyHelpContentViewerUI((JHelpContentViewer) jComponent);
    }

    @Override
    protected void linkActivated(URL url) {
        // The check uses contains rather than equals, so both http and https match, as does any
        // protocol name with that substring.
        if (url.getProtocol().contains("http")) {
            //open external browser
            try {
                Desktop.getDesktop().browse(url.toURI());
            } catch (IOException | URISyntaxException e) {
                // A failed launch is only logged, and the link is not passed to the viewer
                // instead.
                logger.error(e.getLocalizedMessage(), e);
            }
        } else if (Objects.equals("mailto", url.getProtocol())) {
            //open email client
            try {
                Desktop.getDesktop().mail(url.toURI());
            } catch (IOException | URISyntaxException e) {
                logger.error(e.getLocalizedMessage(), e);
            }
        } else {
            //let default handling take care
            super.linkActivated(url);
        }
    }
}
