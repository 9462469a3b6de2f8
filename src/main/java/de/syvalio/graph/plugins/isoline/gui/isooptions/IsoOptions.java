/*
 * Shows a modal dialog for editing an iso-line collection's level values and colors. It builds an
 * IsoOptionsDk model over the collection and uses an IsoOptionsPr panel bound to that model as its
 * only content. It observes the model and hides itself when the model broadcasts EXIT. The window
 * title is the collection's name.
 */
package de.syvalio.graph.plugins.isoline.gui.isooptions;

import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.gui.isooptions.dk.IsoOptionsDk;
import de.syvalio.graph.plugins.isoline.gui.isooptions.dk.IsoOptionsMessages;
import de.syvalio.graph.plugins.isoline.gui.isooptions.pr.IsoOptionsPr;

import java.awt.Dialog;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JDialog;

public class IsoOptions extends JDialog implements Observer {

    private static final long serialVersionUID = -2283445047588467614L;

    public IsoOptions(IIsoLineCollection collection) {
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        GuiUtil.setIconImage(this);
        this.setLocationByPlatform(true);
        IsoOptionsDk dk = new IsoOptionsDk(collection);
        // Registered before the panel is built, so the dialog is notified of EXIT no matter which
        // panel button sends it.
        dk.addObserver(this);
        IsoOptionsPr pr = new IsoOptionsPr(dk);
        getContentPane().add(pr);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle(collection.getName());
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only EXIT is acted on here; DATACHANGED reaches this switch too and is handled by the
        // panel instead.
        switch ((IsoOptionsMessages) arg) {
            case EXIT:
                // Hiding a modal dialog returns control to the code that called setVisible(true)
                // on it.
                this.setVisible(false);
                break;
        }

    }
}
