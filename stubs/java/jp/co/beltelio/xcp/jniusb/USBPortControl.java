package jp.co.beltelio.xcp.jniusb;

/**
 * Stand-in for the device's USB port power control. The simulated bus has no port power to cut,
 * so this only keeps the reset time it is given (milliseconds).
 */
public class USBPortControl {

	private int portResetTime;

	public USBPortControl() {
	}

	public void setPortResetTime(int portResetTime) {
		this.portResetTime = portResetTime;
	}
}
