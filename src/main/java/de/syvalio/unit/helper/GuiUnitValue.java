package de.syvalio.unit.helper;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.Converter;
import de.syvalio.api.unit.interfaces.IUnit;
import de.syvalio.api.unit.interfaces.UnitValue;

import java.text.NumberFormat;

import org.jetbrains.annotations.NotNull;

/**
 * A number with its unit, kept in SI and given in SI or IP. The IP value is the SI value divided by
 * a fixed factor, unless a {@link Converter} replaces that rule: the converter gets the value and
 * {@code inverse=false} to go from SI to IP, {@code inverse=true} to go from IP to SI.
 * Number text is read with a decimal point; exponents ("1.5E3") are allowed.
 */
public abstract class GuiUnitValue implements IUnit, Cloneable {

    private static final long serialVersionUID = 1L;

    /** IP to SI: SI = IP * factor */
    private final double factor;
    private final String symbolSI;
    private final String symbolIP;
    private final String name;
    private final String shortName;
    private double valueSI;
    private transient Converter converter;

    protected GuiUnitValue(final String value, final SystemUnits unit, final double factor,
                           final String symbolSI, final String symbolIP, final String name, final String shortName) {
        this.factor = factor;
        this.symbolSI = symbolSI;
        this.symbolIP = symbolIP;
        this.name = name;
        this.shortName = shortName;
        setValue(value, unit);
    }

    private double toSI(final double value, final SystemUnits unit) {
        if (unit == SystemUnits.IP) {
            return converter != null ? converter.convert(value, true) : value * factor;
        }
        return value;
    }

    @NotNull
    @Override
    public Number getValue(final SystemUnits system) {
        if (system == SystemUnits.IP) {
            return converter != null ? converter.convert(valueSI, false) : valueSI / factor;
        }
        return valueSI;
    }

    @NotNull
    @Override
    public String getValue(final SystemUnits system, final NumberFormat formatter) {
        return formatter.format(getValue(system));
    }

    @Override
    public void setValue(@NotNull final Number value, final SystemUnits units) {
        valueSI = toSI(value.doubleValue(), units);
    }

    @Override
    public void setValue(@NotNull final String value, final SystemUnits units) {
        setValue(Double.parseDouble(value.trim()), units);
    }

    @Override
    public void setConverterOverride(final Converter converter) {
        this.converter = converter;
    }

    @Override
    public String setAndGet(@NotNull final String value, final SystemUnits current, final SystemUnits target, final NumberFormat formatter) {
        setValue(value, current);
        return getValue(target, formatter);
    }

    @Override
    public Number setAndGet(@NotNull final Number value, final SystemUnits current, final SystemUnits target) {
        setValue(value, current);
        return getValue(target);
    }

    @Override
    public UnitValue clone() {
        try {
            return (UnitValue) super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    @Override
    public String getSymbol(final SystemUnits units) {
        return units == SystemUnits.IP ? symbolIP : symbolSI;
    }

    @NotNull
    @Override
    public String getLongName(final SystemUnits units) {
        return name;
    }

    @NotNull
    @Override
    public String getShortName(final SystemUnits units) {
        return shortName;
    }
}
