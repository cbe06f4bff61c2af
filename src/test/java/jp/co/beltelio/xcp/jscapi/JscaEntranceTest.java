/*
 * Tests the static JscaEntrance calls against the simulated reader. These cover reader listing,
 * connecting, status and card identity, the error codes for services a card lacks, and installing
 * and uninstalling card modules. The contactless providers are added once. Before each test the
 * reader is detached and leftover USB events are drained; after each test the card is removed and
 * the module repository property is cleared. Failures are checked through the return code carried
 * by JscAPIException.
 */
package jp.co.beltelio.xcp.jscapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import host.Console;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleInfo;
import jp.co.beltelio.xcp.hotplugd.TentativeJNIUsbEventSource;
import jp.co.beltelio.xcp.hotplugd.UsbEvent;
import jp.co.beltelio.xcp.jniusb.USBEventMgr;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Init;

/**
 * The JSCA calls on the simulated reader, which the console attaches and the program's USB event
 * source joins to JscaEntrance.
 */
class JscaEntranceTest {

	private static final String REPOSITORY = "jp.co.beltelio.xcp.framework.moduleloader.repository";

	@BeforeAll
	static void providers() throws Throwable {
		ICCG2Init.addProvider();
	}

	@BeforeEach
	void noReader() {
		// no reader, and no USB event left over from other tests
		Console.execute("reader detach");
		while (USBEventMgr.getEvent(0) != null) {
		}
	}

	@AfterEach
	void clear() {
		Console.execute("card remove");
		System.clearProperty(REPOSITORY);
	}

	/** A console line that attaches or detaches the reader, and the USB event it makes. */
	private static void usb(String line, UsbEvent.EventType type) throws Exception {
		Console.execute(line);
		// Polling the event source for up to 10 s both confirms the event type and takes the event
		// off the queue.
		assertEquals(type, new TentativeJNIUsbEventSource().poll(10000).getEventType());
	}

	private static void fails(int code, Executable call) {
		assertEquals(code, assertThrows(JscAPIException.class, call).getReturnCode());
	}

	@Test
	void readersAndCardsThroughTheJscaCalls() throws Exception {
		usb("reader attach", UsbEvent.EventType.ATTACHED);
		String[] readers = JscaEntrance.listReaders();
		assertEquals(1, readers.length);
		assertTrue(readers[0].startsWith("PR-450UDM"), readers[0]);
		// Connecting to a reader with no card on it fails with -1.
		fails(-1, () -> JscaEntrance.connect(readers[0]));

		Console.execute("card felica 0123456789ABCDEF");
		CardReaderHandler handler = JscaEntrance.connect(readers[0]);
		// Status is 0x02 while the card is present; after removal it becomes 0x01.
		assertEquals(0x02, JscaEntrance.getStatus(handler));
		assertEquals("0123456789abcdef", JscaEntrance.getCardID(handler));
		assertEquals("ContactlessCardService", JscaEntrance.getCardName(handler));
		JscaEntrance.disconnect(handler, 0);
		// Disconnecting with 0 drops the card from the handler, so getCardID then returns null.
		assertNull(handler.getCard());
		assertNull(JscaEntrance.getCardID(handler));
		Console.execute("card remove");
		Thread.sleep(100); // past the terminal's 40 ms presence cache
		assertEquals(0x01, JscaEntrance.getStatus(handler));

		// pulled, and asked before the USB event is taken: a hardware error
		Console.execute("reader detach");
		// After the detach but before its USB event is polled, getStatus fails with -17. Once the
		// DETACHED event is taken, listReaders returns no readers.
		fails(-17, () -> JscaEntrance.getStatus(handler));
		assertEquals(UsbEvent.EventType.DETACHED, new TentativeJNIUsbEventSource().poll(10000).getEventType());
		assertEquals(0, JscaEntrance.listReaders().length);
	}

	@Test
	void callsOutsideTheCardsServicesGiveTheirErrorCodes() throws Exception {
		usb("reader attach", UsbEvent.EventType.ATTACHED);
		try {
			fails(-3, () -> JscaEntrance.connect("no such reader"));
			Console.execute("card felica 0123456789ABCDEF");
			CardReaderHandler handler = JscaEntrance.connect(JscaEntrance.listReaders()[0]);
			// the contactless card service holds no PIN, objects or keys
			fails(-12, () -> JscaEntrance.verifyPIN(handler, 0, new byte[] {1, 2, 3, 4}));
			fails(-3, () -> JscaEntrance.listObjects(handler));
			fails(-3, () -> JscaEntrance.crypt(handler, "key", 1, new byte[8]));
			fails(-3, () -> JscaEntrance.disconnect(handler, 2));
			// Even though disconnect with 2 failed, the handler holds no card afterwards.
			assertNull(handler.getCard());
		} finally {
			// Detaching and taking its event in finally leaves the queue empty for the next test.
			usb("reader detach", UsbEvent.EventType.DETACHED);
		}
	}

	/**
	 * Writes a jar that holds only a manifest with title, vendor and, when version is non-null,
	 * the implementation version.
	 */
	private static File module(Path dir, String file, String name, String version) throws Exception {
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.put(Attributes.Name.IMPLEMENTATION_TITLE, name);
		attributes.put(Attributes.Name.IMPLEMENTATION_VENDOR, "Beltelio");
		if (version != null) {
			attributes.put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		}
		File jar = dir.resolve(file).toFile();
		// Closing the JarOutputStream writes out the manifest and closes the file stream
		// underneath.
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		return jar;
	}

	@Test
	void cardModulesInstallListAndUninstall(@TempDir Path dir) throws Exception {
		// Points the module repository into the temp directory; AfterEach clears the property.
		System.setProperty(REPOSITORY, dir.resolve("modules").toString());
		File module = module(dir, "pki.jar", "PkiCard", "1.5");
		JscaEntrance.installCardModule(module.getPath());
		CardModuleInfo[] modules = JscaEntrance.listCardModule();
		// The manifest's "1.5" comes back as the double version 1.5.
		assertArrayEquals(new CardModuleInfo[] {new CardModuleInfo("PkiCard", "Beltelio", 1.5)}, modules);
		assertEquals("PkiCard", modules[0].getName());
		assertEquals(1.5, modules[0].getVersion());

		// Installing the same module again, installing one with no version, and uninstalling a
		// version that is not installed each fail with -200.
		fails(-200, () -> JscaEntrance.installCardModule(module.getPath()));
		fails(-200, () -> JscaEntrance.installCardModule(module(dir, "bad.jar", "Bad", null).getPath()));
		fails(-200, () -> JscaEntrance.uninstallCardModule("PkiCard", "Beltelio", 1.0));
		JscaEntrance.uninstallCardModule("PkiCard", "Beltelio", 1.5);
		assertEquals(0, JscaEntrance.listCardModule().length);
	}
}
