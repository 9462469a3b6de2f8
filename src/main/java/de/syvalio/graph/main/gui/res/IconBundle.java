package de.syvalio.graph.main.gui.res;

/** Diese Klasse ist ein Hilfsobjekt, um Icons aufzuzeigen.*/
public enum IconBundle {
}
