/*
 * Starts one hotplug watcher per process. Loading the class loads the native hotplugd library,
 * launch builds a LazyHotplug with a JscNotifier listener and hands it to a native thread, and
 * startPolling wakes it once launched.
 */
package jp.co.beltelio.xcp.hotplugd;

public final class Initializer {
	
	static {
		System.loadLibrary("hotplugd");
	}
	
	private static LazyHotplug instance = null;

	public static void startPolling() {
		if (instance != null) {
			instance.awake();
		}
	}
	public static void launch() {
		// リーダのカード挿入状態を監視のポーリング周期を決める
		if (instance == null) {
			// A non-numeric property value throws NumberFormatException before instance is set, so
			// a later launch tries again.
			String interval = System.getProperty("jp.co.beltelio.xcp.hotplug.interval", "40");
			instance = new LazyHotplug(Long.parseLong(interval));
			instance.addEventListener(new JscNotifier());
			try {
				createNativeThread(instance);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	// hotplug 用ネイティブスレッド生成
	private native static void createNativeThread(Runnable runnable);
}
