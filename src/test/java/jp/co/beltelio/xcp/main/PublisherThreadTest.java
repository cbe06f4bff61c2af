/*
 * Runs a DefaultMessagePublisher on a PublisherThread with three subscribers. It checks that
 * console "msg" lines reach the matching manager's listeners or, for proxy messages, the proxy
 * system properties. Listeners push text into a shared queue that tests poll with a 10 s limit.
 * Proxy messages have no listener, so the test waits for a following systemstatus event before
 * reading the properties, relying on messages being handled in order.
 */
package jp.co.beltelio.xcp.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Console;
import jp.co.beltelio.xcp.message.DefaultMessagePublisher;
import jp.co.beltelio.xcp.message.MessagePublisher;
import jp.co.beltelio.xcp.sys.KeyStoreEventManager;
import jp.co.beltelio.xcp.sys.ProxyConfigManager;
import jp.co.beltelio.xcp.sys.SystemStateManager;

/**
 * The message pump as Main joins it: host messages from the console reach each subscriber.
 */
class PublisherThreadTest {

	/**
	 * Unbounded queue filled by the listeners; the final poll without a wait checks that nothing
	 * extra arrived.
	 */
	static final LinkedBlockingQueue events = new LinkedBlockingQueue();

	@BeforeAll
	static void start() throws InterruptedException {
		MessagePublisher publisher = new DefaultMessagePublisher();
		publisher.addSubscliber(SystemStateManager.getInstance());
		publisher.addSubscliber(KeyStoreEventManager.getInstance());
		publisher.addSubscliber(ProxyConfigManager.getInstance());
		SystemStateManager.getInstance().addSystemStateListener(e -> events.add("state " + e));
		KeyStoreEventManager.getInstance().addKeyStoreEventListener(e -> events.add("keystore " + e));
		Thread thread = new Thread(new PublisherThread(publisher));
		thread.setDaemon(true);
		thread.start();
		// a quiet poll (none within its 3 s) must not stop the pump
		Thread.sleep(3500);
	}

	private static Object next() throws InterruptedException {
		return events.poll(10, TimeUnit.SECONDS);
	}

	@Test
	void systemAndKeyStoreMessagesReachTheirListeners() throws Exception {
		String[] bodies = { "sleep.enter", "sleep.exit", "power.off", "diag.entry", "diag.exit" };
		for (int i = 0; i < bodies.length; i++) {
			Console.execute("msg systemstatus " + bodies[i]);
			assertEquals("state " + bodies[i], next());
		}
		// an unknown body is logged, and the pump goes on
		Console.execute("msg systemstatus Sleep.Enter");
		Console.execute("msg keystore ssl.servercert.changed");
		assertEquals("keystore ssl.servercert.changed", next());
		// a message on one topic reaches no other topic's listener
		Console.execute("msg keystore sleep.enter");
		Console.execute("msg systemstatus sleep.exit");
		assertEquals("state sleep.exit", next());
		assertNull(events.poll());
	}

	@Test
	void proxyMessagesSetAndClearTheProxyProperties() throws Exception {
		Console.execute("msg proxyconfig proxy.enabled http.proxyHost=proxy.local http.proxyPort=8080"
				+ " https.proxyHost=proxy.local https.proxyPort=8443 http.nonProxyHosts=*.lan");
		Console.execute("msg systemstatus power.off");
		assertEquals("state power.off", next());
		assertEquals("proxy.local", System.getProperty("http.proxyHost"));
		assertEquals("8443", System.getProperty("https.proxyPort"));
		// The https non-proxy list comes back as "localhost|*.lan", even though only
		// http.nonProxyHosts was sent.
		assertEquals("localhost|*.lan", System.getProperty("https.nonProxyHosts"));
		// a change brings new values, Japanese text unchanged
		Console.execute("msg proxyconfig proxy.changed http.proxyHost=\u30d7\u30ed\u30ad\u30b7.local http.proxyPort=8081"
				+ " https.proxyHost=proxy.local https.proxyPort=8443");
		Console.execute("msg systemstatus power.off");
		assertEquals("state power.off", next());
		assertEquals("\u30d7\u30ed\u30ad\u30b7.local", System.getProperty("http.proxyHost"));
		// a message that a subscriber fails on leaves the pump running
		Console.execute("msg proxyconfig proxy.enabled");
		Console.execute("msg systemstatus power.off");
		assertEquals("state power.off", next());

		Console.execute("msg proxyconfig proxy.disabled");
		Console.execute("msg systemstatus power.off");
		assertEquals("state power.off", next());
		// proxy.disabled clears the host and non-proxy properties.
		assertNull(System.getProperty("http.proxyHost"));
		assertNull(System.getProperty("http.nonProxyHosts"));
	}
}
