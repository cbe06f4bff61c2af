/*
 * An immutable pair of flags for the network: whether a link is active, and whether automatic
 * private IP addressing is in use.
 */
package jp.co.beltelio.xcp.net;

public class NetworkStatus {
	private final boolean isActive;
	private final boolean isAPIPA;

	public NetworkStatus(boolean isActive, boolean isAPIPA) {
		this.isActive = isActive;
		this.isAPIPA = isAPIPA;
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean isAutomaticPrivateIPAddressingActive() {
		return isAPIPA;
	}

}
