package jp.co.beltelio.xcp.hotplugd.driverinfo;

import java.security.Provider;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.xcp.hotplugd.usbdata.UsbDeviceDescriptor;

/**
 * The USB readers that the installed providers serve, by vendor and product ID. A provider
 * registers its readers under its "TerminalFactory.&lt;type&gt;" entry with indexed entries
 * ".FriendlyName.N", ".Type.N", ".VendorID.N" and ".ProductID.N" (N from 0; IDs as in "0x076d").
 */
public class USBDriverInfoRepository {
	private static final String PREFIX = "TerminalFactory.";

	/**
	 * Made on the first getInstance call and guarded by the class lock.
	 */
	private static USBDriverInfoRepository instance = null;

	/** "vendor:product" to USBDriverInfo */
	private final Map registry;

	/**
	 * The repository shared by the program (ICCG2Init registers into it, the USB event source reads
	 * it).
	 */
	public static synchronized USBDriverInfoRepository getInstance() {
		if (instance == null) {
			instance = new USBDriverInfoRepository(new HashMap());
		}
		return instance;
	}

	/**
	 * A separate map, such as MockUSBDriverRegistry, keeps a test's entries apart from the shared
	 * instance. Each access locks the map.
	 */
	public USBDriverInfoRepository(Map registry) {
		this.registry = registry;
	}

	/**
	 * Registers every reader that the provider lists; a later entry for the same IDs replaces an
	 * earlier one.
	 */
	public void register(Provider provider) throws USBRegistrationException, USBDriverInfoException {
		int count = 0;
		for (Iterator i = provider.keySet().iterator(); i.hasNext();) {
			String key = String.valueOf(i.next());
			// Only base entries such as "TerminalFactory.Contactless" count here. Keys with a
			// further dot are their indexed sub-entries and are skipped.
			if (!key.startsWith(PREFIX) || key.indexOf('.', PREFIX.length()) >= 0) {
				continue;
			}
			String service = key.substring(PREFIX.length());
			// Indices must run from 0 without a gap, because the first missing FriendlyName ends
			// the list.
			for (int n = 0; provider.getProperty(key + ".FriendlyName." + n) != null; n++) {
				USBDriverInfo info = new USBDriverInfo(service, provider.getProperty(key + ".FriendlyName." + n),
					getEntry(provider, key + ".Type." + n));
				// A missing or non-numeric ID throws and stops registration, but entries already
				// put stay in place.
				int idVendor = getId(provider, key + ".VendorID." + n);
				int idProduct = getId(provider, key + ".ProductID." + n);
				synchronized (registry) {
					// The key is in decimal: VendorID "0x076d" with ProductID "0x0005" gives
					// "1901:5".
					registry.put(idVendor + ":" + idProduct, info);
				}
				count++;
			}
		}
		// A provider with no reader entry at all is an error, not a no-op.
		if (count == 0) {
			throw new USBRegistrationException(provider.getName() + " has no USB reader entry");
		}
	}

	/**
	 * @return the driver entry for the device, or null if none is registered
	 */
	public USBDriverInfo getDriver(UsbDeviceDescriptor descriptor) {
		synchronized (registry) {
			return (USBDriverInfo)registry.get(descriptor.getIdVendor() + ":" + descriptor.getIdProduct());
		}
	}

	/**
	 * @return the TerminalFactory type that serves the device, or null if none is registered
	 */
	public String getService(UsbDeviceDescriptor descriptor) {
		USBDriverInfo driver = getDriver(descriptor);
		return driver == null ? null : driver.getService();
	}

	private static String getEntry(Provider provider, String key) throws USBDriverInfoException {
		String value = provider.getProperty(key);
		if (value == null) {
			throw new USBDriverInfoException("No entry " + key + " in " + provider.getName());
		}
		return value;
	}

	private static int getId(Provider provider, String key) throws USBDriverInfoException {
		String value = getEntry(provider, key);
		try {
			// decode takes decimal, 0x or # hex, and octal with a leading 0, so "010" gives 8, not
			// 10.
			return Integer.decode(value.trim()).intValue();
		} catch (NumberFormatException e) {
			throw new USBDriverInfoException(key + " is not a number: " + value, e);
		}
	}
}
