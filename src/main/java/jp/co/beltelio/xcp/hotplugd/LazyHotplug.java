package jp.co.beltelio.xcp.hotplugd;

/**
 * A Hotplug whose run waits until awake() is called, so its thread can be made at launch and the
 * polling start once the providers are in. awake() may come before run().
 */
public class LazyHotplug extends Hotplug {

	private boolean awaken = false;

	public LazyHotplug(long interval) {
		super(interval);
	}

	public synchronized void awake() {
		awaken = true;
		notifyAll();
	}

	public void run() {
		synchronized (this) {
			// A loop, because wait can wake without awake(). An interrupt ends the thread before
			// it ever polls.
			while (!awaken) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		super.run();
	}
}
