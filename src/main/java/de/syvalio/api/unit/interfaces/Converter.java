/*
 * Single-method contract converting a double, with a flag requesting the inverse conversion.
 */
package de.syvalio.api.unit.interfaces;

@FunctionalInterface
public interface Converter {
    double convert(double value, boolean inverse);

}
