/*
 * Runs the program in a child JVM whose user.home is a JUnit temp folder, then checks its exit
 * code, its standard output and what it did to the config files in the folder under that home. The
 * setup skips headless runs and creates the folder the program reads. start builds the java
 * command from this JVM's java home and class path and removes APPDATA. It collects standard
 * output, and waits for the child to end before returning.
 */
package de.syvalio.graph.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import de.syvalio.graph.gui.StringVersion;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program in its own process (it ends with System.exit); needs a display.
 */
class MainGraphicTest {

	@TempDir
	Path home;

	private Path graphDir;

	@BeforeEach
	void needsDisplay() throws IOException {
		// Skips every test on a headless JVM before any folder is created.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// FindPath's folder when APPDATA is not set
		graphDir = Files.createDirectories(home.resolve(".WUFI").resolve("WUFIGraph"));
	}

	@Test
	void versionIsPrinted() throws Exception {
		Result result = start("-v");
		assertEquals(0, result.exit);
		assertTrue(result.out.contains(StringVersion.getVersionString()), result.out);
	}

	@Test
	void usageIsPrinted() throws Exception {
		Result result = start("-h", "-l", "en");
		assertEquals(0, result.exit);
		assertTrue(result.out.contains("--template"), result.out);
	}

	@Test
	void corruptUserConfigIsDeleted() throws Exception {
		// The text stops after "=", so the file cannot be parsed; the program must still exit with
		// 0 and delete it.
		Path conf = Files.writeString(graphDir.resolve("wufigraph.conf"), "main { monitorId = ");
		assertEquals(0, start("-v").exit);
		assertFalse(Files.exists(conf));
	}

	@Test
	void oldXmlConfigIsConvertedAndRenamed() throws Exception {
		// An old XML config. After one start, the XML must be renamed to .bak and its values
		// written into wufigraph.conf, with usedFile becoming the list main.usedFiles. The child
		// inherits this process's working folder, so both resolve "old.w2g" to the same absolute
		// path.
		Path xml = Files.writeString(graphDir.resolve("wufigraph.xml"), "<config><main monitorId=\"0\"><usedFile>old.w2g</usedFile></main>"
				+ "<isoline swing=\"true\" factor=\"0.25\" rememberGridPositions=\"true\"/>"
				// the export path is optional
				+ "<chartplugin><calculation updatemodifier=\"10\"/><dateformats defaultdateformat=\"dd.MM.yyyy\"/><grid rememberPositions=\"true\"/>"
				+ "<chartoptions tickcount=\"5\" ticksize=\"12\" labelsize=\"15\" titlesize=\"20\" legendsize=\"15\"/></chartplugin></config>");
		assertEquals(0, start("-v").exit);
		assertFalse(Files.exists(xml));
		assertTrue(Files.exists(graphDir.resolve("wufigraph.xml.bak")));
		Config converted = ConfigFactory.parseFile(graphDir.resolve("wufigraph.conf").toFile());
		assertEquals(List.of(Paths.get("old.w2g").toAbsolutePath().toString()), converted.getStringList("main.usedFiles"));
		assertEquals(0.25, converted.getDouble("isoline.factor"), 1e-6);
		assertEquals(10, converted.getInt("chartplugin.calculation.updatemodifier"));
	}

	private Result start(String... args) throws Exception {
		// Prefers Surefire's test class path and otherwise uses this JVM's, so the child loads the
		// same classes; "--nomutex" always comes before the test's own arguments.
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + home, "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				MainGraphic.class.getName(), "--nomutex"));
		command.addAll(List.of(args));
		// Only standard output is read; discarding standard error means no unread pipe can fill
		// and block the child.
		ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
		// Without APPDATA the program uses the folder under user.home that the setup created.
		builder.environment().remove("APPDATA");
		Process process = builder.start();
		// readAllBytes returns only when the child closes its output, usually when it exits.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor returns false if the child still runs after two minutes, and the test fails
		// then; otherwise exitValue below would throw.
		assertTrue(process.waitFor(2, TimeUnit.MINUTES));
		return new Result(process.exitValue(), out);
	}

	private static final class Result {
		final int exit;
		final String out;

		Result(int exit, String out) {
			this.exit = exit;
			this.out = out;
		}
	}
}
