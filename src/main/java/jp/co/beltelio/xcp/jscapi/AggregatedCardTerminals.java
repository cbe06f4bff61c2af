package jp.co.beltelio.xcp.jscapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;

/**
 * One CardTerminals over the terminal lists of several USB devices. The devices are taken when it
 * is made; their terminals are listed on each call.
 */
public class AggregatedCardTerminals extends CardTerminals {

	private final List terminalsList;

	/**
	 * @param terminals the CardTerminals of each device
	 */
	public AggregatedCardTerminals(Collection terminals) {
		// The collection is copied, so later changes to it do not affect this object.
		this.terminalsList = new ArrayList(terminals);
	}

	/**
	 * The devices' terminals in turn; a device that lists none adds nothing.
	 */
	public List list(State state) throws CardException {
		List result = new ArrayList();
		for (Iterator i = terminalsList.iterator(); i.hasNext();) {
			List list = ((CardTerminals)i.next()).list(state);
			if (list != null) {
				result.addAll(list);
			}
		}
		return result;
	}

	/**
	 * Asks the devices in turn, each briefly, until one reports a change or the timeout ends.
	 */
	public boolean waitForChange(long timeout) throws CardException {
		// With a negative timeout, or at most one device, each device is asked once with the full
		// timeout.
		if (timeout < 0 || terminalsList.size() <= 1) {
			for (Iterator i = terminalsList.iterator(); i.hasNext();) {
				if (((CardTerminals)i.next()).waitForChange(timeout)) {
					return true;
				}
			}
			return false;
		}
		long deadline = System.currentTimeMillis() + timeout;
		while (true) {
			for (Iterator i = terminalsList.iterator(); i.hasNext();) {
				// A 1 ms wait per device keeps one quiet device from holding up the others.
				if (((CardTerminals)i.next()).waitForChange(1)) {
					return true;
				}
			}
			// A timeout of 0 never hits the deadline, so the loop runs until some device reports a
			// change.
			if (timeout != 0 && System.currentTimeMillis() >= deadline) {
				return false;
			}
		}
	}
}
