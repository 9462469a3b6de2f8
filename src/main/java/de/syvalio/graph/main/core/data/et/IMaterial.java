/*
 * Read-only view of one material's properties: its name, display colour, scalar physical values
 * such as moisture content, capacity, conductivity and porosity, and several two-dimensional float
 * tables. It also gives the material's function mode, the unit system it started in and the ICore
 * it was imported from. No setters are declared, so callers cannot change a material through this
 * type.
 */
package de.syvalio.graph.main.core.data.et;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.graph.main.core.data.ICore;
import de.syvalio.graph.main.core.data.constants.MaterialFunction;
import de.syvalio.graph.main.core.data.dt.CoreException;
import de.syvalio.graph.main.core.data.dt.Material;

import java.awt.Color;
import java.util.Optional;

/**
 * @see Material
 */
public interface IMaterial {

    /**
     * Name of the Material
     */
    String getName();

    Color getColor();

    float getRho();

    /**
     * Max moisture content in kg/m^3
     */
    float getW95();

    /**
     * Moisture capacity
     */
    float getCap();

    /**
     * Thermal xConductivity
     */
    float getDlamx();

    /**
     * Thermal yConductivity
     */
    float getDlamy();

    float getZulmd();

    /**
     * Porosity
     */
    float getPor();

    float getWf();

    float getWmax();

    float getTetai();

    float getRhi();

    float[][] getBltabx();

    float[][] getBltaby();

    float[][] getBmytabx();

    float[][] getBmytaby();

    float[][] getSortab();

    float[][] getFktabsx();

    float[][] getFktabsy();

    float[][] getFktabrx();

    float[][] getFktabry();

    MaterialFunction.Mode getMode();

    Optional<String> getMaterialDataDifference(Material material);

    /**
     * Redeclared so that each implementation defines value equality; by the Object contract,
     * materials that are equal must also give equal hash codes.
     */
    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

    /**
     * ICore which this Material is imported from.
     */
    ICore getCore() throws CoreException;

    SystemUnits getInitialUnit();
}
