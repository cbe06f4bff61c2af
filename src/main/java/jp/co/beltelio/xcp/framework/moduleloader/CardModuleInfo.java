/*
 * Value object naming a card module; two infos are equal when name, vendor and version all match.
 */
package jp.co.beltelio.xcp.framework.moduleloader;

/**
 * The identity of a card module: its name, vendor and version.
 */
public class CardModuleInfo {
	private final String name;
	private final String vendor;
	/**
	 * Parsed from the manifest as a number, so versions are compared numerically.
	 */
	private final double version;

	public CardModuleInfo(String name, String vendor, double version) {
		this.name = name;
		this.vendor = vendor;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVendor() {
		return vendor;
	}

	public double getVersion() {
		return version;
	}

	public boolean equals(Object obj) {
		if (obj instanceof CardModuleInfo) {
			CardModuleInfo info = (CardModuleInfo)obj;
			return name.equals(info.name) && vendor.equals(info.vendor) && version == info.version;
		}
		return false;
	}

	public int hashCode() {
		// Version is left out of the hash, so infos that differ only in version share a bucket
		// while staying unequal.
		return name.hashCode() ^ vendor.hashCode();
	}

	public String toString() {
		return name + " " + vendor + " " + version;
	}
}
