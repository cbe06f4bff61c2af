/*
 * Exercises XprFacade's plug-in life cycle over jars that TestPlugins builds once for the class:
 * sample 1.0 greets with "Hello", 2.0 with "Welcome", and both carry a policy. Before each test
 * launch resets XprFacade over dir/repository, and after each test uninstallAll removes what is
 * installed. Failures are checked through the status code of the XprFacadeException thrown,
 * compared with PluginEngineException's codes or with the literals -3 and -1. Some tests change
 * JVM-wide state (Security providers, System.out, system properties, a private static field) and
 * put it back themselves.
 */
package jp.co.beltelio.xcp.plugin.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import jp.co.beltelio.xcp.main.InitTaskFactory;
import jp.co.beltelio.xcp.main.Task;
import jp.co.beltelio.xcp.plugin.internal.repository.PluginInfo;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;
import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;
import jp.co.beltelio.xcp.security.authapi.AuthFacade;

class XprFacadeTest {

	@TempDir
	static Path dir;

	static String sample1;
	static String sample2;

	@BeforeAll
	static void build() throws Exception {
		// Both archives share the id "sample", so the repository holds one of them at a time, and
		// greet tells them apart by their greeting.
		sample1 = TestPlugins.build(dir, "sample", "1.0", "Hello", true);
		sample2 = TestPlugins.build(dir, "sample", "2.0", "Welcome", true);
	}

	@BeforeEach
	void launch() throws Exception {
		TestPlugins.launch(dir);
	}

	@AfterEach
	void uninstall() throws Exception {
		TestPlugins.uninstallAll();
	}

	/**
	 * Fails the test unless the call throws XprFacadeException, and otherwise yields that
	 * exception's status code.
	 */
	private static int code(Executable call) {
		return assertThrows(XprFacadeException.class, call).getStatusCode();
	}

	private static Object greet() throws Exception {
		// Runs the active plug-in's "greet" action with name "Bob": with 1.0 this gives "Hello
		// Bob".
		return AuthFacade.doActionWithoutAuthContext("greet", Map.of("name", "Bob")).get("greeting");
	}

	private static String[] providers() {
		return Arrays.stream(Security.getProviders()).map(p -> p.getName()).toArray(String[]::new);
	}

	private static List types(String service) {
		return Arrays.asList(XprFacade.getServiceTypes(service));
	}

	@Test
	void startWithCstmLaunchesXprAndTellsTheHost() throws Exception {
		// launch has already started XPR for this test, so the private static engine field is
		// emptied by reflection before the init task runs.
		Field engine = XprFacade.class.getDeclaredField("engine");
		engine.setAccessible(true);
		engine.set(null, null); // as at a fresh start
		// The property is cleared in the finally block so that later tests run without it.
		System.setProperty("xcp.service.cstm", "1");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			// System.out is swapped for an autoflushing UTF-8 buffer so the host line can be
			// compared exactly; the finally block restores it even when a task throws.
			System.setOut(new PrintStream(buffer, true, "UTF-8"));
			Task[] tasks = InitTaskFactory.getTasks();
			for (int i = 0; i < tasks.length; i++) {
				// Only init tasks whose toString starts with XprFacade's class name are run; the
				// others are skipped.
				if (tasks[i].toString().startsWith(XprFacade.class.getName())) {
					tasks[i].getCallable().call();
				}
			}
		} finally {
			System.setOut(out);
			System.clearProperty("xcp.service.cstm");
		}
		assertEquals("[host] XPR INITIALIZED\n", buffer.toString("UTF-8"));
		assertTrue(XprFacade.isInitialized());
		assertEquals(0, XprFacade.listPlugin().length);
	}

	@Test
	void pluginInstallsListsActivatesDeactivatesAndUninstalls() throws Exception {
		PluginDescriptor pd = XprFacade.installPlugin(sample1);
		assertEquals("sample", pd.getId());
		assertEquals("1.0", pd.getVersion());
		// A repeat install without the override flag fails with ALREADY_INSTALLED, and the flagged
		// one that follows succeeds.
		assertEquals(PluginEngineException.ALREADY_INSTALLED, code(() -> XprFacade.installPlugin(sample1)));
		XprFacade.installPlugin(sample1, true);
		assertEquals(List.of("sample"), Arrays.stream(XprFacade.listPlugin()).map(PluginDescriptor::getId).toList());
		Path archive = Paths.get(XprFacade.getPluginArchivePath("sample"));
		// The repository keeps the archive as <id>.jar, here sample.jar, not under the built name
		// sample-1.0.jar.
		assertEquals(dir.resolve("repository/sample.jar").toAbsolutePath(), archive);

		XprFacade.activatePlugin("sample");
		assertTrue(types("ActionFactory").contains("sample"));
		assertTrue(types("Configuration").contains("sample"));
		// On activation the plug-in's provider goes first in the Security list, and deactivation
		// removes it again.
		assertEquals("sample", Security.getProviders()[0].getName());

		XprFacade.deactivatePlugin("sample");
		assertFalse(types("ActionFactory").contains("sample"));
		assertNull(Security.getProvider("sample"));

		XprFacade.uninstallPlugin("sample");
		assertNull(XprFacade.getPlugin("sample"));
		assertFalse(Files.exists(archive));
	}

	@Test
	void updateReplacesTheArchiveOnlyWithANewerOneOfTheSameIdUnlessOverridden() throws Exception {
		TestPlugins.activate(sample1);
		assertEquals("Hello Bob", greet());

		// The plug-in stays active across the update and now answers with 2.0's greeting.
		XprFacade.updatePlugin("sample", sample2);
		assertEquals("2.0", XprFacade.getPlugin("sample").getVersion());
		assertTrue(((PluginInfo) XprFacade.getPlugin("sample")).isActive());
		assertEquals("Welcome Bob", greet());

		// Going back from 2.0 to 1.0 is refused as NOT_NEWER unless the override flag is given. An
		// archive of another id ("other", version 9, no classes) is refused as ID_MISMATCH even
		// with the flag.
		assertEquals(PluginEngineException.NOT_NEWER, code(() -> XprFacade.updatePlugin("sample", sample1)));
		XprFacade.updatePlugin("sample", sample1, true);
		assertEquals("1.0", XprFacade.getPlugin("sample").getVersion());

		String other = TestPlugins.archive(dir.resolve("other.jar"), "other", "9", null, null);
		assertEquals(PluginEngineException.ID_MISMATCH, code(() -> XprFacade.updatePlugin("sample", other, true)));
	}

	@Test
	void unknownIdsGiveMinusThreeAndMinusOneForUpdate() {
		// An unknown id gives -3 for activate, deactivate, uninstall and archive path, but -1 for
		// update.
		assertEquals(-3, code(() -> XprFacade.activatePlugin("none")));
		assertEquals(-3, code(() -> XprFacade.deactivatePlugin("none")));
		assertEquals(-3, code(() -> XprFacade.uninstallPlugin("none")));
		assertEquals(-3, code(() -> XprFacade.getPluginArchivePath("none")));
		assertEquals(-1, code(() -> XprFacade.updatePlugin("none", sample1)));
	}

	@Test
	void softResetAndRestartKeepTheInstalledPlugins() throws Exception {
		XprFacade.installPlugin(sample1);
		XprFacade.softReset();
		assertEquals("1.0", XprFacade.getPlugin("sample").getVersion());

		// Security.addProvider skips a provider that is already installed, so the loop in finally
		// appends only the providers restart dropped, after the ones it kept.
		Provider[] before = Security.getProviders();
		XprFacade.activatePlugin("sample");
		try {
			XprFacade.restart();
			assertFalse(((PluginInfo) XprFacade.getPlugin("sample")).isActive());
			assertNull(Security.getProvider("sample"));
			assertEquals("SUN", Security.getProviders()[0].getName());
		} finally {
			// restart went back to the providers of XprFacade's start: give other tests theirs back.
			for (int i = 0; i < before.length; i++) {
				Security.addProvider(before[i]);
			}
		}
	}

	@Test
	void systemPluginLoadsActiveFromItsPlaceAndStaysThereOnUninstall() throws Exception {
		// loadPlugin makes a system plug-in that is active at once and is served from the given
		// file's absolute path rather than from a repository copy, so uninstalling it leaves that
		// file in place.
		PluginInfo info = XprFacade.loadPlugin(sample1);
		assertTrue(info.isSystem() && info.isActive());
		assertTrue(types("ActionFactory").contains("sample"));
		assertEquals(Paths.get(sample1).toAbsolutePath().toString(), XprFacade.getPluginArchivePath("sample"));
		assertEquals(PluginEngineException.ALREADY_INSTALLED, code(() -> XprFacade.loadPlugin(sample1)));
		XprFacade.uninstallPlugin("sample");
		assertTrue(Files.exists(Paths.get(sample1)));
	}

	@Test
	void badArchivesAndProvidersAreRefused() throws Exception {
		// A manifest without an id and a path with no file both give INVALID_ARCHIVE.
		String noId = TestPlugins.archive(dir.resolve("noid.jar"), null, "1", null, null);
		assertEquals(PluginEngineException.INVALID_ARCHIVE, code(() -> XprFacade.installPlugin(noId)));
		assertEquals(PluginEngineException.INVALID_ARCHIVE, code(() -> XprFacade.installPlugin(dir.resolve("missing.jar").toString())));

		String[] providers = providers();
		// "broken" names the provider class none.Provider and packs no classes, so activation
		// fails as ACTIVATION_FAILED. The provider names compared before and after show that
		// nothing was left registered, and the plug-in stays installed but inactive.
		String broken = TestPlugins.archive(dir.resolve("broken.jar"), "broken", "1", "none.Provider", null);
		XprFacade.installPlugin(broken);
		assertEquals(PluginEngineException.ACTIVATION_FAILED, code(() -> XprFacade.activatePlugin("broken")));
		assertArrayEquals(providers, providers());
		assertFalse(((PluginInfo) XprFacade.getPlugin("broken")).isActive());
	}
}
