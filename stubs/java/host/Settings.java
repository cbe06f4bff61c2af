package host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the device's resource store: values read from a plain properties file (the system
 * property xcp.stub.settings, else stubs/device.properties), changed by the console line
 * "set KEY VALUE". Listeners hear each changed key.
 */
public final class Settings {

	/** Hears a changed key. */
	public interface Listener {
		void changed(String key);
	}

	private static final Properties values = new Properties();
	private static final List listeners = new ArrayList();

	static {
		String file = System.getProperty("xcp.stub.settings", "stubs/device.properties");
		try (InputStream in = new FileInputStream(file)) {
			values.load(in);
		} catch (Exception e) {
			System.out.println("[settings] " + file + ": " + e);
		}
		Console.on("set", args -> {
			int end = args.indexOf(' ');
			set(end < 0 ? args : args.substring(0, end), end < 0 ? "" : args.substring(end + 1).trim());
		});
	}

	private Settings() {
	}

	/** The value of a key, or null where it is unset. */
	public static synchronized String get(String key) {
		return values.getProperty(key);
	}

	/** Sets a key (an empty value unsets it) and tells the listeners. */
	public static void set(String key, String value) {
		Listener[] each;
		synchronized (Settings.class) {
			if (value.length() == 0) {
				values.remove(key);
			} else {
				values.setProperty(key, value);
			}
			each = (Listener[])listeners.toArray(new Listener[0]);
		}
		for (int i = 0; i < each.length; i++) {
			each[i].changed(key);
		}
	}

	public static synchronized void addListener(Listener listener) {
		listeners.add(listener);
	}
}
