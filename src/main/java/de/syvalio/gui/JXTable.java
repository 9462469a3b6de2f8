package de.syvalio.gui;

/**
 * The table of the toolkit. Sorting is off, because subclasses look their rows up by view
 * position.
 */
public class JXTable extends org.jdesktop.swingx.JXTable {

    private static final long serialVersionUID = 1812476512376532093L;

    public JXTable() {
        super();
        setSortable(false);
    }
}
