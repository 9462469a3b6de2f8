/*
 * Checks that a configuration saved by one GraphicApplication is read back by a new one. A static
 * initializer points user.home at a new temp folder. Before each test the saved config file is
 * deleted, so each test starts without it. The test runs only when that file lies under the temp
 * folder.
 */
package de.syvalio.graph.main.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.isoline.ISOLinePlugin;
import de.syvalio.util.FindPath;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GraphicApplicationTest {

	static {
		try {
			System.setProperty("user.home", Files.createTempDirectory("graph-home").toString());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Any exception passed to the application's handler fails the test at once.
	 */
	private final IExceptionHandler handler = Assertions::fail;

	@BeforeEach
	void removeUserConfig() throws IOException {
		// never the user's own file
		assumeTrue(FindPath.getUserConfigGraph().toPath().startsWith(System.getProperty("java.io.tmpdir")));
		Files.deleteIfExists(FindPath.getUserConfigGraph().toPath());
	}

	@Test
	void savedConfigurationIsReadBackAtTheNextStart() throws Exception {
		GraphicApplication appl = new GraphicApplication(handler);
		ISOLinePlugin isoline = new ISOLinePlugin(appl.getPluginApplication(null));
		appl.registerPlugin(isoline);
		// Gives the isoline plugin its settings, so isoline.swing = true should come back from the
		// saved file.
		isoline.computeConfig(ConfigFactory.parseString("isoline { swing = true, factor = 0.5, rememberGridPositions = false }"));
		File project = new File("project.w2g").getAbsoluteFile();
		appl.getMainConfig().setMonitorId(1);
		appl.getMainConfig().addUsedFile(project);

		// Writes to FindPath.getUserConfigGraph(), the file parsed below.
		appl.getConfigLoader().saveConfig();

		// read as MainGraphic does at start
		Config config = ConfigFactory.parseFile(FindPath.getUserConfigGraph()).withFallback(ConfigFactory.load());
		GraphicApplication next = new GraphicApplication(handler);
		next.loadConfig(config);
		assertEquals(1, next.getMainConfig().getMonitorId());
		// The file was added with an absolute path, so the list read back must hold exactly that
		// path.
		assertEquals(List.of(project), next.getMainConfig().getLastUsedFiles());
		assertTrue(config.getBoolean("isoline.swing"));
	}
}
