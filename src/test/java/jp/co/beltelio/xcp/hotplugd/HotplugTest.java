/*
 * Starts the hot-plug daemon through the same start tasks Main runs with xcp.service.iccg set. It
 * then drives simulated reader and card events from the console and checks the "[host] card" lines
 * the daemon prints. Standard output is teed: every byte still reaches the real stream, while
 * complete lines are collected in a shared list. A test takes a mark, which is the list size,
 * before each action, so its waits match only lines printed after that action. Tests run in a
 * fixed order because they share one daemon, the reader state and the line list, and each one
 * leaves the reader detached.
 */
package jp.co.beltelio.xcp.hotplugd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import host.Console;
import jp.co.beltelio.xcp.hotplugd.driverinfo.MockUsbDeviceDescriptor;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfo;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfoRepository;
import jp.co.beltelio.xcp.jniusb.USBEventMgr;
import jp.co.beltelio.xcp.main.InitTaskFactory;
import jp.co.beltelio.xcp.main.Task;
import jp.co.beltelio.xcp.plugin.repository.PluginPermission;

/**
 * The hot-plug daemon as Main starts it with xcp.service.iccg, driven by the console's reader and
 * card lines; the host lines it prints are read back from standard output.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HotplugTest {

	/**
	 * Used twice in the CE test; only the plugin permission differs between the two placements.
	 */
	private static final String CE_CARD = "card felica 0123456789ABCDEF sys=81D0"
			+ " 100B:0=30000000000000000000000000000000 100B:1=00000000000000000000000000000000"
			+ " 110B:1=00000000000000003030303000000000";

	/**
	 * All output lines in print order. The tee stream adds to it and the tests read it, with every
	 * access locked on the list itself.
	 */
	private static final List lines = new ArrayList();
	private static PrintStream original;

	@BeforeAll
	static void start() throws Exception {
		original = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();

			// Synchronized because the daemon thread and the test thread both print. Each byte is
			// appended as a char, so only single-byte text appears in the list unchanged, while
			// the real stream gets every byte as it is.
			public synchronized void write(int b) {
				original.write(b);
				if (b == '\n') {
					synchronized (lines) {
						lines.add(line.toString());
					}
					// A partial line stays in the builder and reaches the list only when its
					// newline arrives.
					line.setLength(0);
				} else {
					line.append((char)b);
				}
			}
		}, true));
		// no reader, no card, and no USB event left over from other tests
		Console.execute("reader detach");
		Console.execute("card remove");
		// Takes and discards queued USB events until getEvent returns null, so the daemon starts
		// with an empty queue.
		while (USBEventMgr.getEvent(0) != null) {
		}
		// The property is set only while the tasks are built and run; InitTaskFactory chooses its
		// tasks from it, and it is cleared in finally.
		System.setProperty("xcp.service.iccg", "1");
		try {
			Task[] tasks = InitTaskFactory.getTasks();
			for (int i = 0; i < tasks.length; i++) {
				// The tasks' callables are called in list order on this thread, as Main would
				// start them.
				tasks[i].getCallable().call();
			}
		} finally {
			System.clearProperty("xcp.service.iccg");
		}
	}

	@AfterAll
	static void stop() throws Exception {
		// Initializer's private static instance field is read by reflection to reach the running
		// Hotplug and stop it.
		Field instance = Initializer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((Hotplug)instance.get(null)).stopHotPlug();
		Thread daemon = daemon();
		if (daemon != null) {
			// Waits up to 10 s for the daemon thread to end, so that its last output still passes
			// through the tee before System.out is restored.
			daemon.join(10000);
		}
		System.setOut(original);
	}

	private static Thread daemon() {
		// Finds the daemon by its thread name; returns null when no such thread exists.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("hotplugd")) {
				return thread;
			}
		}
		return null;
	}

	private static int mark() {
		synchronized (lines) {
			return lines.size();
		}
	}

	/** The index of the first line from line from on that starts with start and holds all parts, or -1. */
	private static int next(int from, String start, String... parts) {
		synchronized (lines) {
			// The prefix test seeds all, and each part is ANDed in, so with no parts only the
			// prefix decides.
			for (int i = from; i < lines.size(); i++) {
				String line = (String)lines.get(i);
				boolean all = line.startsWith(start);
				for (int j = 0; j < parts.length; j++) {
					all &= line.contains(parts[j]);
				}
				if (all) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Waits (30 s at most) for such a line and gives its index. */
	private static int await(int from, String start, String... parts) throws InterruptedException {
		// 600 polls at 50 ms each gives the 30 s limit.
		for (int wait = 0; wait < 600; wait++) {
			int found = next(from, start, parts);
			if (found >= 0) {
				return found;
			}
			Thread.sleep(50);
		}
		// fail throws, so the return below is never reached; it only satisfies the compiler.
		fail("no line " + start + " " + List.of(parts));
		return -1;
	}

	/** Waits for a card announcement holding all parts. */
	private static int announced(int from, String... parts) throws InterruptedException {
		return await(from, "[host] card ", parts);
	}

	private static void attach() throws InterruptedException {
		int mark = mark();
		Console.execute("reader attach");
		// Attaching is complete only once the announcement shows a connected reader and no card.
		announced(mark, "reader=CONNECTED(1)", "card=NONE(0)");
	}

	private static void detach() throws InterruptedException {
		int mark = mark();
		Console.execute("reader detach");
		announced(mark, "reader=DISCONNECTED(2)");
	}

	@Test
	@Order(1)
	void startRegistersTheReaderAndTheProvidersAndRunsTheDaemon() {
		USBDriverInfo driver = USBDriverInfoRepository.getInstance().getDriver(new MockUsbDeviceDescriptor(0x076d, 0x0007));
		assertEquals("PR450UDM", driver.getFriendlyName());
		assertEquals("Contactless", USBDriverInfoRepository.getInstance().getService(new MockUsbDeviceDescriptor(0x076d, 0x0007)));
		// A product ID of 0x0008 maps to no service; only 0x0007 is registered.
		assertEquals(null, USBDriverInfoRepository.getInstance().getService(new MockUsbDeviceDescriptor(0x076d, 0x0008)));
		assertNotNull(Security.getProvider("ContacltlessCardTerminal"));
		assertNotNull(Security.getProvider("ContactlessCardService"));
		assertTrue(daemon().isAlive());
	}

	@Test
	@Order(2)
	void readerAttachAndDetachAreAnnounced() throws Exception {
		int mark = mark();
		Console.execute("reader attach");
		// announced returns the line's index, so the line itself can be read back for more checks.
		String connected = (String)lines.get(announced(mark, "reader=CONNECTED(1)"));
		assertTrue(connected.contains("vendor=0x076d product=0x0007 name=PR-450UDM"), connected);
		assertTrue(connected.contains("readerType=1 card=NONE(0)"), connected);
		detach();
	}

	@Test
	@Order(3)
	void cardsPlacedAndRemovedAreAnnouncedIfTheSettingsSelectThem() throws Exception {
		attach();
		int mark = mark();
		Console.execute("card felica 0123456789ABCDEF");
		String inserted = (String)lines.get(announced(mark, "card=INSERTED(2)"));
		assertTrue(inserted.contains("reader=CONNECTED(1)"), inserted);
		assertTrue(inserted.contains("id=0123456789abcdef idLength=16 capability=0 authType=1 authFormat=1 auth=0123456789ABCDEF"), inserted);
		mark = mark();
		Console.execute("card remove");
		// The space after "id=" requires the removal line to carry an empty id.
		announced(mark, "card=REMOVED(1)", "id= ");

		// a card the settings do not select is not announced; once they select it, it is
		Console.execute("set iccg.felicaCustom.0.systemCode 0x8888");
		try {
			mark = mark();
			Console.execute("card felica 00000000000000AA");
			await(mark, "IC Card reading setting is not matched");
		} finally {
			Console.execute("set iccg.felicaCustom.0.systemCode 0xFFFF");
		}
		// The search starts from the same mark, so this is the announcement that follows the
		// restored setting, for the card still on the reader.
		int next = announced(mark, "card=INSERTED(2)", "id=00000000000000aa");
		// It must also be the first card line since the mark, which shows the unmatched placement
		// produced no announcement.
		assertEquals(next, next(mark, "[host] card "));
		mark = mark();
		detach();
		// Detaching while a card is still placed produces no REMOVED announcement; the card is
		// then removed so the simulator is empty for the next test.
		assertEquals(-1, next(mark, "[host] card ", "card=REMOVED"));
		Console.execute("card remove");
	}

	@Test
	@Order(4)
	void aCeCardIsReadOnlyWithThePluginPermission() throws Exception {
		attach();
		int mark = mark();
		Console.execute(CE_CARD);
		// Without the permission, the card is reported as ACCESS_DENIED with capability 0.
		announced(mark, "card=ACCESS_DENIED(4)", "capability=0");
		mark = mark();
		Console.execute("card remove");
		announced(mark, "card=REMOVED(1)");

		Policy policy = Policy.getPolicy();
		Permissions granted = new Permissions();
		granted.add(new PluginPermission("notifyCeCard"));
		// The wrapping policy grants notifyCeCard on top of whatever the previous policy allows.
		// The previous policy is restored in finally, so later code sees it again.
		Policy.setPolicy(new Policy() {
			public boolean implies(ProtectionDomain domain, Permission permission) {
				return granted.implies(permission) || policy.implies(domain, permission);
			}
		});
		try {
			mark = mark();
			Console.execute(CE_CARD);
			// With the permission, the same card is announced as INSERTED with capability 2.
			announced(mark, "card=INSERTED(2)", "id=0123456789abcdef", "capability=2");
			mark = mark();
			Console.execute("card remove");
			announced(mark, "card=REMOVED(1)");
		} finally {
			Policy.setPolicy(policy);
		}
		detach();
	}
}
