package de.syvalio.graph.main.plugins;

import javax.swing.tree.TreePath;

/** Methoden um darzustellen, wie ein Panel exportiert werden kann
 *
 */
public interface IExportable {

    /** Auswahl, ob das Panel in ein <i>Template</i> aus den Plugins verpackt wird; wenn Nein sieht in der
     * Präsentationsschicht so Aus, als ob das ein eigenständiges Programm wäre und hat damit nicht Teile von
     * anderen Plugins angezogen.
     */
    boolean isTemplateExportable(TreePath path);


    /**
     * Auswahl, ob für den Druck Screenshot des Programms benutzt werden soll, oder ob das Plugin lieber selbst drucken will.
     */
    boolean useStdPrint(TreePath path);


    /**
     * Auswahl, ob für den Export ins Bild die Bildgenerierung des Programms, oder der dabei später verfügbaren Screenshots genutzt wird
     */
    boolean useStdPictureExport(TreePath path);

}
