/*
 * Converts between relative humidity and water content, and releases resources through close.
 */
package de.syvalio.graph.main.core.data;

import de.syvalio.graph.main.core.data.dt.CoreException;

public interface ICore {
    void close();

    double calculateWaterContent(double rh) throws CoreException;

    double calculateRelativeHumidity(double ws) throws CoreException;
}
