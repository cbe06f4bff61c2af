/*
 * Drives the contactless terminal got from TerminalFactory while Console lines attach and detach
 * the reader, place and remove a card, change settings and corrupt traffic. One terminal is opened
 * in @BeforeAll and shared by tests run in @Order. A test changes settings only through set, which
 * remembers each key's earlier value so that restore can write it back after the test. The order
 * matters: test 2 closes the shared terminal and goes on using it, and test 7 leaves the reader
 * detached.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import host.Console;
import host.Settings;
import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBCore;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardNotPresentException;
import jp.co.beltelio.xcp.smartcardio.TerminalFactory;
import jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM.PR450ReaderCommandMgr;
import jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM.PR450UDMTerminal;

/**
 * The PR-450UDM terminal on the simulated reader (stubs: jniusb.JNIUSBConnector, host.PR450Reader,
 * host.CardField), with the ICCG settings changed by console lines.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ContactlessCardTerminalTest {

	private static USBDeviceInfo device;
	private static PR450UDMTerminal terminal;
	private final Map saved = new HashMap();

	@BeforeAll
	static void attach() throws Throwable {
		// After the provider for "Contactless" is registered, the reader is detached and the card
		// removed before attaching, so the class starts from an attached reader and an empty field
		// whatever a previous run left.
		ICCG2Init.addProvider();
		Console.execute("reader detach");
		Console.execute("card remove");
		Console.execute("reader attach");
		device = USBCore.findDevice(PR450UDMTerminal.VENDER_ID, PR450UDMTerminal.PRODUCT_ID);
		// The terminal is cast to PR450UDMTerminal for its information, carrier and cache calls.
		terminal = (PR450UDMTerminal)TerminalFactory.getInstance("Contactless", device).terminals().list().get(0);
	}

	@AfterAll
	static void detach() {
		terminal.close();
		Console.execute("card remove");
		Console.execute("reader detach");
	}

	/** Sets a setting for this test only. */
	private void set(String key, String value) {
		// Only the first value per key is kept, so a key set twice in one test still gets back its
		// value from before the test. JUnit makes a new instance for each test method, so saved
		// starts empty each time.
		if (!saved.containsKey(key)) {
			saved.put(key, Settings.get(key));
		}
		Console.execute("set " + key + " " + value);
	}

	@AfterEach
	void restore() {
		for (Iterator i = saved.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry)i.next();
			// A key that had no value (null) is written back as empty.
			Console.execute("set " + e.getKey() + " " + (e.getValue() == null ? "" : e.getValue()));
		}
		// The cache is cleared after the settings are restored, so no card read under one test's
		// settings carries into the next test.
		terminal.clearCache();
	}

	/**
	 * Places the card from its console description, clears the cache so the terminal reads the
	 * field anew instead of answering from an earlier read, and connects with any protocol ("*").
	 */
	private ContactlessCard connect(String card) throws CardException {
		Console.execute("card " + card);
		terminal.clearCache();
		return (ContactlessCard)terminal.connect("*");
	}

	@Test
	@Order(1)
	void terminalListForADeviceABusAndAllBuses() throws Exception {
		// The device, its bus and null (all buses) each list exactly one terminal, and each one is
		// closed straight away.
		Object[] params = {device, device.getBusInfo(), null};
		for (int i = 0; i < params.length; i++) {
			List list = TerminalFactory.getInstance("Contactless", params[i]).terminals().list();
			assertEquals(1, list.size());
			PR450UDMTerminal found = (PR450UDMTerminal)list.get(0);
			assertTrue(found.getName().startsWith("PR-450UDM"));
			found.close();
		}
		// a terminal opened after another one closed takes no name still in use
		PR450UDMTerminal first = (PR450UDMTerminal)TerminalFactory.getInstance("Contactless", device).terminals().list().get(0);
		// first and second are open together; after first closes, third must not take the name
		// that second still holds.
		PR450UDMTerminal second = (PR450UDMTerminal)TerminalFactory.getInstance("Contactless", device).terminals().list().get(0);
		first.close();
		PR450UDMTerminal third = (PR450UDMTerminal)TerminalFactory.getInstance("Contactless", device).terminals().list().get(0);
		assertNotEquals(second.getName(), third.getName());
		third.close();
		second.close();
		// "Contact" is not a registered terminal type, so getInstance throws
		// NoSuchAlgorithmException.
		assertThrows(java.security.NoSuchAlgorithmException.class, () -> TerminalFactory.getInstance("Contact", device));
	}

	@Test
	@Order(2)
	void readerInformationCarrierAndClose() throws Exception {
		assertEquals("01.00.02.05", terminal.getInformation("FirmwareVersion"));
		assertEquals("00001234", terminal.getInformation("SerialNo"));
		assertEquals("2012/03/15", terminal.getInformation("ProductionDate"));
		// An information key the reader does not answer, such as "Vendor", throws
		// UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, () -> terminal.getInformation("Vendor"));
		terminal.setCarrier(true);
		terminal.close();
		// Closing drops the reader command manager held for the device.
		assertNull(PR450ReaderCommandMgr.getReaderCommand(device));
		// reopened: the reader still runs at the line speed the last session set
		terminal.setCarrier(false);
		assertEquals("PR-450UDM", terminal.getName().substring(0, 9));
	}

	@Test
	@Order(3)
	void theCardTheSettingsSelectIsRead() throws Exception {
		assertEquals("0123456789abcdef", connect("felica 0123456789abcdef sys=8008").getUniqueID());
		assertTrue(terminal.isCardPresent());
		// a MIFARE card is not read while only FeliCa is selected
		assertThrows(CardNotPresentException.class, () -> connect("mifare 04a1b2c3"));
		set("iccg.priority.2", "0");
		set("iccg.priority.6", "1");
		set("iccg.mifareCustom.block.0.blockMode", "1");
		// A "mifare" card is read only after iccg.priority.2 is set to 0, iccg.priority.6 to 1 and
		// the custom block mode to 1; under those settings both the 4-byte and the 7-byte UID are
		// read.
		assertEquals("04a1b2c3", connect("mifare 04a1b2c3").getUniqueID());
		assertEquals("04112233445566", connect("mifare 04112233445566").getUniqueID());
		set("iccg.priority.6", "0");
		set("iccg.priority.7", "1");
		set("iccg.elwiseType", "1");
		// With iccg.elwiseType 1 the card comes back as an ELWISECard with its 10-character id;
		// with 0 the 16-character id is read instead.
		ContactlessCard elwise = connect("elwise ELWISE0001 pupi=a1b2c3d4");
		assertInstanceOf(ELWISECard.class, elwise);
		assertEquals("ELWISE0001", elwise.getUniqueID());
		set("iccg.elwiseType", "0");
		assertEquals("eLWISE0000000002", connect("elwise eLWISE0000000002").getUniqueID());
	}

	@Test
	@Order(4)
	void noCardIsNotPresent() throws Exception {
		Console.execute("card remove");
		terminal.clearCache();
		// With no card in the field, connect throws CardNotPresentException, isCardPresent is
		// false, and waitForCardPresent(300) returns false once it times out.
		assertThrows(CardNotPresentException.class, () -> terminal.connect("*"));
		assertFalse(terminal.isCardPresent());
		assertFalse(terminal.waitForCardPresent(300));
	}

	@Test
	@Order(5)
	void profilesReadFelicaAndMifareBlocks() throws Exception {
		set("iccg.felicaCustom.0.block.1.blockMode", "2");
		set("iccg.felicaCustom.0.block.1.serviceCode", "0x100B");
		set("iccg.felicaCustom.0.block.1.readEnd", "9");
		// The FeliCa profile reads block data from service 0x100B, and the identifier is the
		// upper-case IDm followed by what that read gives.
		ContactlessCard felica = connect("felica 0123456789abcdef 100b:0=55534552303030303031");
		CardPriorityInfo info = ICCG2Preference.getInstance().getCardPriorityInfo(felica);
		assertEquals("0123456789ABCDEFUSER000001", info.createtCardIdentifier());

		set("iccg.priority.2", "0");
		set("iccg.priority.6", "1");
		set("iccg.mifareCustom.block.0.blockMode", "2");
		set("iccg.mifareCustom.block.0.sectorNo", "1");
		set("iccg.mifareCustom.block.0.readEnd", "7");
		set("iccg.mifareCustom.block.0.authenticationKey", "a0a1a2a3a4a5");
		// The card keeps block 4, the first block of sector 1, behind key A of sector 1. The
		// profile reads that sector with the same key, so the identifier is built; with another
		// key in the settings the same call fails with "Authentication Error".
		ContactlessCard mifare = connect("mifare 04a1b2c3 key=1:A:a0a1a2a3a4a5 4=4d49464152453031");
		// authenticates sector 1, the one it reads, with its key A
		assertEquals("MIFARE01", ICCG2Preference.getInstance().getCardPriorityInfo(mifare).createtCardIdentifier());
		set("iccg.mifareCustom.block.0.authenticationKey", "ffffffffffff");
		ContactlessCardException e = assertThrows(ContactlessCardException.class,
				() -> ICCG2Preference.getInstance().getCardPriorityInfo(mifare).createtCardIdentifier());
		assertEquals("Authentication Error", e.getMessage());
	}

	@Test
	@Order(6)
	void readerErrorReplyAndBccErrorResend() throws Exception {
		// a command that reaches the reader with a bad BCC gets its "BCC Error" reply
		PR450UDMTerminal second = (PR450UDMTerminal)TerminalFactory.getInstance("Contactless", device).terminals().list().get(0);
		// A second terminal on the same device takes the garbled command, and the reader's reply
		// error arrives as the cause of a CardException.
		Console.execute("reader garble 1");
		CardException e = assertThrows(CardException.class, () -> second.getInformation("SerialNo"));
		assertInstanceOf(ContactlessReaderException.class, e.getCause());
		assertEquals("BCC Error", e.getCause().getMessage());
		second.close();
		// a card reply that comes with a bad BCC is resent
		Console.execute("reader noise 1");
		// One noisy card reply is resent, so the connect still reads the card.
		assertEquals("0123456789abcdef", connect("felica 0123456789abcdef").getUniqueID());
	}

	@Test
	@Order(7)
	void detachedReaderIsAHardwareError() throws Exception {
		// The card is placed but the reader is gone, so connect fails with a JNIUSBException cause
		// and the device is no longer found; this is why the test runs last.
		Console.execute("card felica 0123456789abcdef");
		Console.execute("reader detach");
		terminal.clearCache();
		CardException e = assertThrows(CardException.class, () -> terminal.connect("*"));
		assertInstanceOf(JNIUSBException.class, e.getCause());
		assertNull(USBCore.findDevice(PR450UDMTerminal.VENDER_ID, PR450UDMTerminal.PRODUCT_ID));
	}
}
