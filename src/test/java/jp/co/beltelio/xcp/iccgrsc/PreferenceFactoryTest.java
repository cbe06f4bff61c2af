/*
 * Checks the card profiles PreferenceFactory builds from ICCG settings, and how set commands sent
 * through Console change them. set records each key's value before the test first changes it, so
 * restore can write it back after every test. The last test checks that each resource class's
 * getInstance works as the first code to run in a new JShell VM.
 */
package jp.co.beltelio.xcp.iccgrsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jdk.jshell.JShell;

import host.Console;
import host.Settings;
import jp.co.beltelio.xcp.smartcardio.contactless.CardPreference;
import jp.co.beltelio.xcp.smartcardio.contactless.CardType;
import jp.co.beltelio.xcp.smartcardio.contactless.ELWISECustom;
import jp.co.beltelio.xcp.smartcardio.contactless.FelicaCustom;
import jp.co.beltelio.xcp.smartcardio.contactless.FxicFelica;
import jp.co.beltelio.xcp.smartcardio.contactless.FxicFelicaCE;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Preference;
import jp.co.beltelio.xcp.smartcardio.contactless.MifareCustom;

/**
 * The ICCG settings (stub settings file through the native library iccgapi) and their reload.
 */
class PreferenceFactoryTest {

	/**
	 * Maps each changed key to its value before this test touched it. JUnit makes a new instance
	 * per test method, so the map starts empty each time.
	 */
	private final Map saved = new HashMap();

	private void set(String key, String value) {
		// Only the first value is kept, so setting the same key twice still restores the original.
		if (!saved.containsKey(key)) {
			// Settings.get may give null. restore turns that into an empty value.
			saved.put(key, Settings.get(key));
		}
		// Changes go through the same "set" command line that the test later sees reach
		// ICCG2Preference.
		Console.execute("set " + key + " " + value);
	}

	@AfterEach
	void restore() {
		// Runs after every test, including failed ones, so settings do not leak into later tests.
		for (Iterator i = saved.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry)i.next();
			Console.execute("set " + e.getKey() + " " + (e.getValue() == null ? "" : e.getValue()));
		}
	}

	@Test
	void settingsGiveTheCardProfilesAndASetLineReloadsThem() {
		// the stub's defaults: FeliCa custom 1 for any system code (so priority 10), and FXIC CE
		CardPreference[] profiles = PreferenceFactory.getPreference();
		assertEquals(2, profiles.length);
		assertInstanceOf(FxicFelicaCE.class, profiles[0]);
		assertInstanceOf(FelicaCustom.class, profiles[1]);
		assertEquals(10, profiles[1].getPriority());
		// an unset resource value keeps the caller's default
		assertEquals("40", PreferenceFactory.getOption("felicaPollingWaitTime"));

		set("iccg.priority.0", "1");
		set("iccg.fxicFelica.useIdentifierNo", "1");
		set("iccg.fxicFelica.identifierNo", "0102");
		set("iccg.priority.6", "2");
		set("iccg.mifareCustom.block.0.blockMode", "1");
		set("iccg.elwiseType", "1");
		set("iccg.priority.7", "3");
		// Priorities 1, 2 and 3 went to priority.0, .6 and .7. They appear as FxicFelica,
		// MifareCustom and ELWISECustom at indices 0 to 2, plus two further profiles.
		profiles = PreferenceFactory.getPreference();
		assertEquals(5, profiles.length);
		assertInstanceOf(FxicFelica.class, profiles[0]);
		// identifierNo "0102" becomes the bytes 1, 2, padded with zeros to eight.
		assertEquals("Fxic(Felica):\n\tPriority:1\n\tIdentifierNo:[1, 2, 0, 0, 0, 0, 0, 0]", profiles[0].toString());
		assertInstanceOf(MifareCustom.class, profiles[1]);
		assertInstanceOf(ELWISECustom.class, profiles[2]);
		// the set lines reached the preference through updatedRsc
		CardType[] polled = ICCG2Preference.getInstance().getPollingCardTypes();
		// The polled card types follow the same priority order as the profiles.
		assertEquals(3, polled.length);
		assertEquals("Felica", polled[0].getType());
		assertEquals("Mifare", polled[1].getType());
		assertEquals("ELWISE", polled[2].getType());
	}

	@Test
	void eachResourceCanBeTheFirstUseOfTheNativeLibrary() {
		String[] reads = {"FxicFelicaRsc", "FxicTypeARsc", "MifareCustomRsc", "FelicaCustomRsc"};
		for (int i = 0; i < reads.length; i++) {
			// a VM of its own, in which nothing has loaded iccgapi yet
			try (JShell shell = JShell.builder().remoteVMOptions("-Djava.library.path=" + System.getProperty("java.library.path")).build()) {
				shell.addToClasspath(System.getProperty("java.class.path"));
				// A null exception on the single snippet event means getInstance threw nothing.
				// The class name labels a failure.
				assertNull(shell.eval("jp.co.beltelio.xcp.iccgrsc." + reads[i] + ".getInstance();").get(0).exception(), reads[i]);
			}
		}
	}
}
