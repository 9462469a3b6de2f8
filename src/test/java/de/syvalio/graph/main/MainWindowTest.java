/*
 * Starts the program's main in this JVM and checks that its main window offers entries from both
 * the chart and the isoline plugin. A static initializer points user.home at a new temp folder
 * before the test runs. The test then finds the main window on the event dispatch thread, reads
 * the items of its second menu and closes it. It then compares the items with translated names
 * from the loaded configuration.
 */
package de.syvalio.graph.main;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.typesafe.config.ConfigFactory;

import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.FindPath;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Starts the program in this process; needs a display.
 */
class MainWindowTest {

	static {
		try {
			System.setProperty("user.home", Files.createTempDirectory("graph-home").toString());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void mainWindowOffersTheNewEntriesOfBothPlugins() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// Skips unless the program's folder lies under the temp folder, so a real user's folder is
		// never written.
		assumeTrue(FindPath.getWufiGraphPath().startsWith(System.getProperty("java.io.tmpdir")));

		// main sets both for the whole JVM
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		MainGraphic.main(new String[] { "--nomutex" });
		Locale.setDefault(locale);
		TimeZone.setDefault(zone);

		List<String> entries = new ArrayList<>();
		// invokeAndWait fills entries on the event dispatch thread before the assertions read it;
		// orElseThrow fails the test if no MainPR frame exists.
		SwingUtilities.invokeAndWait(() -> {
			MainPR window = (MainPR) Arrays.stream(Frame.getFrames()).filter(MainPR.class::isInstance).findFirst().orElseThrow();
			JMenu newMenu = window.getJMenuBar().getMenu(1);
			for (int i = 0; i < newMenu.getItemCount(); i++) {
				entries.add(newMenu.getItem(i).getText());
			}
			window.dispose();
		});
		// The expected label is the translated name of the first entry of chartplugin.types.
		String firstChartType = ConfigFactory.load().getConfigList("chartplugin.types").get(0).getString("name");
		assertTrue(entries.contains(Translator.translate(firstChartType)), entries.toString());
		assertTrue(entries.contains(Translator.translate("isolineplugin.create")), entries.toString());
	}
}
