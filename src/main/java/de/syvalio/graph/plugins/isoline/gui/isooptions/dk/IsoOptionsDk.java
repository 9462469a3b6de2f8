/*
 * The model has at most two observers: the dialog, which closes on EXIT, and the panel, which
 * rebuilds its table on DATACHANGED. linearColors and setConstantDx change only the values held
 * here and notify the observers. The collection sees those values only after a later setDx or
 * setColors call, which the panel makes when Apply or OK is pressed.
 */
package de.syvalio.graph.plugins.isoline.gui.isooptions.dk;

import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.util.Utils;

import java.awt.Color;
import java.util.Arrays;
import java.util.Objects;
import java.util.Observable;

/**
 * Model between the options panel and the collection. It holds the min, dx and colors read at
 * construction or last applied. The collection changes only through setDx and setColors, and only when the values
 * differ.
 */
public class IsoOptionsDk extends Observable {

    private final IIsoLineCollection collection;
    private Color[] colors;
    /**
     * Each entry is an absolute level value, not a step width: setConstantDx fills the entries
     * cumulatively, starting from min.
     */
    private float[] dx;
    private float min;

    public IsoOptionsDk(IIsoLineCollection collection) {
        this.collection = collection;
        colors = collection.getColors();
        dx = collection.getDx();
        min = collection.getMinValue();
    }

    public float getMin() {
        return min;
    }

    public float[] getDx() {
        return dx;
    }

    public void setDx(float[] dx) {
        // Stores a copy, so later edits to the caller's array do not change the held values; the
        // comparison still uses the caller's array.
        this.dx = dx.clone();
        float[] olddx = collection.getDx();
        if (!Arrays.equals(olddx, dx)) {
            // The minimum is written before the level values and only when the values differ, so a
            // changed min with unchanged dx does not reach the collection.
            collection.setMinValue(min);
            collection.setDx(dx);
        }
    }

    public Color[] getColors() {
        return colors;
    }

    public void setColors(Color[] colors) {
        this.colors = colors;
        Color[] oldcolor = collection.getColors();
        if (!Arrays.equals(oldcolor, colors)) {
            collection.setColors(colors);
        }
    }

    public void exit() {
        setChanged();
        notifyObservers(IsoOptionsMessages.EXIT);
    }

    /**
     * Only the first and last colors are used; the same number of colors is regenerated between
     * them, and arrays shorter than 2 are ignored without notifying.
     */
    public void linearColors(Color[] colors) {
        if (colors.length < 2) {
            return;
        }
        Color c1 = colors[0];
        Color c2 = colors[colors.length - 1];
        this.colors = Utils.generateColors(c1, c2, colors.length);
        setChanged();
        notifyObservers(IsoOptionsMessages.DATACHANGED);
    }

    /**
     * For "0", levels span the data minimum to the collection maximum over the collection's level
     * count; otherwise they step by s from lower, or from the data minimum when lower is null. For
     * lower "10", s "2.5" and four levels, the values are 12.5, 15, 17.5 and 20, so the first
     * level is min plus one step.
     */
    public void setConstantDx(String s, String lower) {
        try {
            if (Objects.equals("0", s)) {
                min = collection.getDataMinValue();
                dx = Utils.generateDX(min, collection.getMaxValue(), collection.getLevels());
            } else {
                float x = Float.parseFloat(s);
                if (lower != null) {
                    min = Float.parseFloat(lower);
                } else {
                    min = collection.getDataMinValue();
                }
                // Overwrites the existing array in place, so the number of levels stays the same.
                dx[0] = min + x;
                for (int i = 1; i < dx.length; i++) {
                    dx[i] = dx[i - 1] + x;
                }
            }
            setChanged();
            notifyObservers(IsoOptionsMessages.DATACHANGED);
        } catch (NumberFormatException e) {
            /*No number. Do nothing.*/
        }
    }


}
