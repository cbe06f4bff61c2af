/*
 * Exercises VMCommandFactory, which picks a command object from a split command line and then runs
 * it with the same arguments. The run helper imitates the debug shell. It splits on whitespace,
 * redirects System.out to a UTF-8 buffer for the call, and restores the real stream in a finally
 * block. The tests cover dispatch by name and argument count, with a fallback to the usage
 * command. They also cover what each command visibly does: printed text, logger levels, heap files
 * and plugin-backed policy lookups.
 */
package jp.co.beltelio.xcp.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.beltelio.xcp.plugin.api.TestPlugins;

class VMCommandFactoryTest {

	@TempDir
	static Path dir;

	/**
	 * Held in a static field so that java.util.logging, which references loggers weakly, keeps
	 * this logger and the level set by the commands between runs.
	 */
	private static final Logger LOGGER = Logger.getLogger("xcp.debug.test");

	/** Runs a typed line as the debug shell does and gives what it printed. */
	private static String run(String line) throws Exception {
		// Trimming first keeps a leading space from producing an empty first argument.
		String[] args = line.trim().split("\\s+");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(buffer, true, "UTF-8"));
			new VMCommandFactory().createCommand(args).execute(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty pieces, so a match at the very end still counts;
		// "a-b-" split on "-" gives three pieces, which means two matches.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void eachCommandMatchesItsOwnNameAndAnythingElseGivesTheUsage() throws Exception {
		String[][] lines = {
			{ "dumpheap x.hprof", "DumpHeapCommand" }, { "dumpthreads", "DumpThreadsCommand" },
			{ "loglevel a FINE", "ChangeLogLevelCommand" }, { "repeat 2 gc", "RepeatCommand" },
			{ "freemem", "DumpFreeMemCommand" }, { "gc", "GCCommand" }, { "clltest a", "CllTest" },
			{ "listprovider", "ListProviderCommand" }, { "dumppolicy t", "DumpPolicyCommand" },
			{ "doaction t", "DoActionCommand" }, { "nosuch", "UsageCommand" }, { "gc now", "UsageCommand" },
			{ "loglevel a", "UsageCommand" }, { "repeat 2", "UsageCommand" }, { "dumpheap", "UsageCommand" },
		};
		// Each row pairs a line with the class the factory must choose. A known name with the
		// wrong number of arguments ("gc now", "loglevel a", "repeat 2", "dumpheap") falls back to
		// UsageCommand, just as an unknown name does.
		for (int i = 0; i < lines.length; i++) {
			assertEquals(lines[i][1], new VMCommandFactory().createCommand(lines[i][0].split(" "))
					.getClass().getSimpleName(), lines[i][0]);
		}
		String usage = run("nosuch");
		assertEquals(10, usage.split("\n").length);
		assertTrue(usage.contains("repeat <n> <command> [args...]: run a command n times"));
	}

	@Test
	void dumpThreadsPrintsEachThreadsStack() throws Exception {
		String dump = run("dumpthreads");
		assertTrue(dump.contains("\"" + Thread.currentThread().getName() + "\" RUNNABLE"));
		assertTrue(dump.contains(DumpThreadsCommand.class.getName() + ".execute("));
	}

	@Test
	void logLevelSetsTheLoggersLevel() throws Exception {
		assertEquals("xcp.debug.test: FINE\n", run("loglevel xcp.debug.test FINE"));
		assertEquals(Level.FINE, LOGGER.getLevel());
		// An unknown level name prints only the usage and leaves the FINE level set above in
		// place.
		assertEquals(new ChangeLogLevelCommand().usage() + "\n", run("loglevel xcp.debug.test LOUD"));
		assertEquals(Level.FINE, LOGGER.getLevel());
	}

	@Test
	void cllTestLogsEachLevelThroughTheLogger() throws Exception {
		List levels = new ArrayList();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				levels.add(record.getLevel());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		LOGGER.addHandler(handler);
		// Parent handlers are switched off so that records reach only this handler.
		LOGGER.setUseParentHandlers(false);
		try {
			// With the logger at WARNING, only the SEVERE and WARNING records from clltest pass,
			// which is the list asserted below.
			run("loglevel xcp.debug.test WARNING");
			run("clltest xcp.debug.test");
		} finally {
			LOGGER.removeHandler(handler);
		}
		assertEquals(List.of(Level.SEVERE, Level.WARNING), levels);
	}

	@Test
	void repeatRunsTheCommandNTimes() throws Exception {
		// Each freemem run prints one "Memory (total" line, so three runs give a count of three.
		assertEquals(3, count(run("repeat 3 freemem"), "Memory (total"));
		assertEquals(new RepeatCommand().usage() + "\n", run("repeat x freemem"));
	}

	@Test
	void listProviderPrintsProvidersAndServices() throws Exception {
		String list = run("listprovider");
		assertTrue(list.contains(": SUN "));
		assertTrue(list.contains("\tMessageDigest.SHA-256 = "));
	}

	@Test
	void dumpHeapWritesANewFile() throws Exception {
		Path file = dir.resolve("heap.hprof");
		assertEquals("dumpheap: " + file + "\n", run("dumpheap " + file));
		assertTrue(Files.size(file) > 0);
		// Dumping to a path that already exists ends with the usage text; the check uses endsWith
		// because other output may come before it.
		assertTrue(run("dumpheap " + file).endsWith(new DumpHeapCommand().usage() + "\n"));
	}

	@Test
	void dumpPolicyAndDoActionGoThroughAPlugin() throws Exception {
		// Starts the plugin framework in the temp directory and activates a built sample plugin;
		// uninstallAll in finally removes it even if an assertion fails.
		TestPlugins.launch(dir);
		TestPlugins.activate(TestPlugins.build(dir, "sample", "1", "Hello", true));
		try {
			String copy = "jp.co.beltelio.xcp.security.authz.MFServicePermission copymonochrome\n";
			// The ordinary user gets only the copy permission, while "SA" gets that permission
			// plus the admin config permission.
			assertEquals(copy, run("dumppolicy sample bob"));
			String admin = run("dumppolicy sample SA");
			assertTrue(admin.contains(copy) && admin.contains("jp.co.beltelio.xcp.security.authz.MFAdminPermission config\n"));
			// Naming a policy that no security provider offers gives this message rather than an
			// exception.
			assertEquals("no AuthzPolicy.none in the security providers\n", run("dumppolicy none"));
			assertEquals("greeting:Hello Bob\n", run("doaction greet name=Bob"));
		} finally {
			TestPlugins.uninstallAll();
		}
	}
}
