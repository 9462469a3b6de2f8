package de.syvalio.graph.plugins.chart.gui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import de.syvalio.graph.main.core.GraphicApplication;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.util.guiutil.textfields.IntegerTextField;
import de.syvalio.graph.plugins.chart.ChartPlugin;
import de.syvalio.util.FindPath;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * The chart plugin's tab of the settings dialog, joined to the program's configuration as
 * MainGraphic joins it; the plugin builds windows, so it needs a display.
 */
class ChartOnlineConfigTest {

    private final List<Throwable> errors = new CopyOnWriteArrayList<>();

    private static ChartPlugin start(GraphicApplication appl, Config config) {
        ChartPlugin plugin = new ChartPlugin(appl.getPluginApplication(null));
        appl.registerPlugin(plugin);
        appl.loadConfig(config);
        return plugin;
    }

    @Test
    void anAppliedSettingIsWrittenToTheUserConfigAndReadBackAtTheNextStart() throws Exception {
        TestFiles.isolateUserHome();
        // never the user's own file
        assumeTrue(FindPath.getUserConfigGraph().toPath().startsWith(System.getProperty("java.io.tmpdir")));
        GraphicApplication appl = new GraphicApplication(errors::add);
        ChartPlugin plugin = start(appl, ConfigFactory.load());

        // update interval, then the font sizes of titles, legends, axis and tick labels, the tick count
        fields(plugin.getConfigureComponent()).get(1).setValue(31);
        plugin.applyChanges();
        plugin.hide();
        appl.getConfigLoader().saveConfig();

        // read as MainGraphic does at start
        ChartPlugin next = start(new GraphicApplication(errors::add),
                ConfigFactory.parseFile(FindPath.getUserConfigGraph()).withFallback(ConfigFactory.load()));
        assertEquals(31, fields(next.getConfigureComponent()).get(1).getValue());
        assertEquals(List.of(), errors);
    }

    private static List<IntegerTextField> fields(Container container) {
        List<IntegerTextField> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (c instanceof IntegerTextField) {
                found.add((IntegerTextField) c);
            } else if (c instanceof Container) {
                found.addAll(fields((Container) c));
            }
        }
        return found;
    }
}
