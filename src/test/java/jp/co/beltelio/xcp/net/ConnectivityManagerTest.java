/*
 * Checks ConnectivityManager.getNetworkStatus against the machine's own interfaces: active when
 * any up, non-loopback interface has an IPv4 address, and automatic private addressing only when
 * each such address is link-local.
 */
package jp.co.beltelio.xcp.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class ConnectivityManagerTest {

	@Test
	void statusMatchesThisMachinesInterfaces() throws Exception {
		boolean active = false;
		// This starts true and is only ANDed with link-local results, so it is asserted only
		// together with active; with no address it would stay true.
		boolean apipaOnly = true;
		for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!i.isUp() || i.isLoopback()) {
				continue;
			}
			for (InetAddress a : Collections.list(i.getInetAddresses())) {
				if (a instanceof Inet4Address) {
					active = true;
					apipaOnly &= a.isLinkLocalAddress();
				}
			}
		}
		NetworkStatus status = ConnectivityManager.getNetworkStatus();
		assertEquals(active, status.isActive());
		assertEquals(active && apipaOnly, status.isAutomaticPrivateIPAddressingActive());
	}
}
