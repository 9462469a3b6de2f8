/*
 * Non-instantiable static holder of a shared list of date format strings.
 */
package de.syvalio.graph.plugins.chart.core.chart.dt;

import java.util.ArrayList;
import java.util.List;

public class DateFormatStrings {
    public static List<String> DATE_FORMATS;

    private DateFormatStrings() {

    }

    public static List<String> getDateFormats() {
        // Copying keeps caller changes away from the shared list.
        return new ArrayList<>(DATE_FORMATS);
    }
}
