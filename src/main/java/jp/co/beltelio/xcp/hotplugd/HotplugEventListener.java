package jp.co.beltelio.xcp.hotplugd;

/**
 * Hears what Hotplug detects: a reader attached or detached, a card placed or removed.
 */
public interface HotplugEventListener {
	/**
	 * Receives each change with the reader and card as they are after it.
	 */
	public void fireEvent(HotplugEvent event);
}
