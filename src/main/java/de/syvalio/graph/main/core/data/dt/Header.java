/*
 * Holds the values of a header record: an info string, a short version and seven int values, all
 * final and set only by the constructor.
 */
package de.syvalio.graph.main.core.data.dt;

public class Header {
    private final String info;
    private final short version;
    private final int gipos;
    private final int optpos;
    private final int rgbpos;
    private final int cipos;
    private final int gridpos;
    private final int datapos;
    private final int ncts;

    /**
     * Stores the arguments as given, without checks.
     */
    public Header(final String info,
                  final short version,
                  final int gipos, final int optpos, final int rgbpos, final int cipos,
                  final int gridpos, final int datapos, final int ncts) {

        this.info = info;
        this.version = version;

        this.gipos = gipos;
        this.optpos = optpos;
        this.rgbpos = rgbpos;
        this.cipos = cipos;
        this.gridpos = gridpos;
        this.datapos = datapos;
        this.ncts = ncts;
    }

    public String getInfo() {
        return info;
    }

    public short getVersion() {
        return version;
    }

    public int getGipos() {
        return gipos;
    }

    public int getOptpos() {
        return optpos;
    }

    public int getRgbpos() {
        return rgbpos;
    }

    public int getCipos() {
        return cipos;
    }

    public int getGridpos() {
        return gridpos;
    }

    public int getDatapos() {
        return datapos;
    }

    public int getNcts() {
        return ncts;
    }

    @Override
    public String toString() {
        // Writes info, version and the values from gipos to datapos, one per line, with no newline
        // after datapos; 64 is only the builder's starting capacity.
        StringBuilder b = new StringBuilder(64);
        b.append(info).append("\n");
        b.append(version).append("\n");
        b.append(gipos).append("\n");
        b.append(optpos).append("\n");
        b.append(rgbpos).append("\n");
        b.append(cipos).append("\n");
        b.append(gridpos).append("\n");
        b.append(datapos);
        return b.toString();
    }
}
