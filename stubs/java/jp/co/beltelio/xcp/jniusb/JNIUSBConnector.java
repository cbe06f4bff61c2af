package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import host.Console;
import host.PR450Reader;

/**
 * Stand-in for the device's USB stack (libusb behind JNI): a simulated bus 001 on which the
 * console attaches and detaches one PR-450UDM card reader (0x076d:0x0007):
 * <pre>
 *   reader attach      the reader appears as the next device number (an attach event)
 *   reader detach      it goes away (a detach event); open handles fail from then on
 *   reader noise N     the next N replies reach the host with a bad BCC
 *   reader garble N    the next N commands reach the reader with a bad BCC
 *   card ...           places a card on the reader, or takes it off (see host.CardField)
 * </pre>
 * Addresses: bus {1}, device {1, n}, then one configuration, interface and alternate setting,
 * and the endpoints 0x81 (interrupt IN), 0x02 (bulk OUT) and 0x83 (bulk IN), each address one byte
 * longer. Control and bulk transfers go to the device's host.PR450Reader; an empty bulk IN times
 * out at once.
 */
public class JNIUSBConnector implements JNIMaster {

	private static final int BUS = 1;
	private static final int VENDOR = 0x076d;
	private static final int PRODUCT = 0x0007;
	private static final int[] ENDPOINTS = {0x81, 0x02, 0x83};
	private static final int ENODEV = -19;
	private static final int EINVAL = -22;
	private static final int EPIPE = -32;
	private static final int ETIMEDOUT = -110;

	private static final JNIUSBConnector self = new JNIUSBConnector();

	/** Device number to its reader, for every device ever attached; attached ones in attached. */
	private final Map readers = new HashMap();
	private final Map attached = new HashMap();
	private int lastDevice = 1;
	private int lastHandle = 0;

	static {
		Console.on("reader", args -> {
			String[] words = args.split("\\s+");
			if (words[0].equals("attach")) {
				self.attach();
			} else if (words[0].equals("detach")) {
				self.detach();
			} else if (words[0].equals("noise")) {
				PR450Reader.setNoise(Integer.parseInt(words[1]));
			} else if (words[0].equals("garble")) {
				PR450Reader.setGarble(Integer.parseInt(words[1]));
			} else {
				throw new IllegalArgumentException("reader attach|detach|noise N|garble N");
			}
		});
		Console.on("card", PR450Reader::placeCard);
	}

	private JNIUSBConnector() {
	}

	public static JNIUSBConnector getInstance() {
		return self;
	}

	/**
	 * Under the event source's lock, so a listener that starts meanwhile sees the device once.
	 */
	private void attach() {
		synchronized (USBEventMgr.class) {
			Integer device;
			synchronized (this) {
				if (!attached.isEmpty()) {
					System.out.println("[usb] the reader is already attached");
					return;
				}
				device = Integer.valueOf(++lastDevice);
				PR450Reader reader = new PR450Reader();
				readers.put(device, reader);
				attached.put(device, reader);
			}
			System.out.println("[usb] attached 076d:0007 as " + name(BUS) + "/" + name(device.intValue()));
			USBEventMgr.post(new USBEvent(USBEvent.USB_EVENT_TYPE_ATTACH, deviceInfo(device.intValue())));
		}
	}

	private void detach() {
		synchronized (USBEventMgr.class) {
			Integer device;
			synchronized (this) {
				if (attached.isEmpty()) {
					System.out.println("[usb] no reader is attached");
					return;
				}
				device = (Integer)attached.keySet().iterator().next();
				attached.remove(device);
			}
			System.out.println("[usb] detached " + name(BUS) + "/" + name(device.intValue()));
			USBEventMgr.post(new USBEvent(USBEvent.USB_EVENT_TYPE_DETACH, deviceInfo(device.intValue())));
		}
	}

	/**
	 * Attach events for the devices on the bus now.
	 */
	ArrayList attachEvents() {
		ArrayList events = new ArrayList();
		ArrayList addresses = getDeviceAddresses(null);
		for (int i = 0; i < addresses.size(); i++) {
			events.add(new USBEvent(USBEvent.USB_EVENT_TYPE_ATTACH, deviceInfo(((byte[])addresses.get(i))[1])));
		}
		return events;
	}

	private static USBDeviceInfo deviceInfo(int device) {
		return new USBDeviceInfo(new byte[] {BUS, (byte)device}, new USBBusInfo(new byte[] {BUS}));
	}

	private static String name(int number) {
		return (number < 10 ? "00" : number < 100 ? "0" : "") + number;
	}

	/**
	 * The attached reader of a handle, or a "No such device" failure.
	 */
	private synchronized PR450Reader reader(USBDeviceHandle devHdl) throws JNIUSBException {
		PR450Reader reader = devHdl == null ? null : (PR450Reader)attached.get(Integer.valueOf(devHdl.getAddress()[1]));
		if (reader == null) {
			throw new JNIUSBException("No such device", ENODEV);
		}
		return reader;
	}

	private static ArrayList children(byte[] parent, int count) {
		ArrayList children = new ArrayList();
		for (int i = 0; i < count; i++) {
			byte[] child = new byte[parent.length + 1];
			System.arraycopy(parent, 0, child, 0, parent.length);
			child[parent.length] = (byte)i;
			children.add(child);
		}
		return children;
	}

	public void initUsb() {
	}

	public ArrayList getBusses() {
		ArrayList busses = new ArrayList();
		busses.add(new USBBusInfo(new byte[] {BUS}));
		return busses;
	}

	public void initUsbBus(USBBusInfo busInfo) {
		busInfo.setDirname(name(busInfo.getAddress()[0]));
	}

	public synchronized ArrayList getDeviceAddresses(USBBusInfo busInfo) {
		ArrayList addresses = new ArrayList();
		for (int device = 2; device <= lastDevice; device++) {
			if (attached.containsKey(Integer.valueOf(device))) {
				addresses.add(new byte[] {BUS, (byte)device});
			}
		}
		return addresses;
	}

	/**
	 * The simulated bus lists no root hub.
	 */
	public byte[] getRootDeviceAddress(USBBusInfo busInfo) {
		return null;
	}

	public void initUsbDevice(USBDeviceInfo deviceInfo) {
		deviceInfo.setFilename(name(deviceInfo.getAddress()[1]));
	}

	public ArrayList getConfigAddresses(USBDeviceInfo deviceInfo) {
		return children(deviceInfo.getAddress(), 1);
	}

	public synchronized void initDeviceDescriptor(USBDeviceDescriptor desc) {
		if (readers.containsKey(Integer.valueOf(desc.getAddress()[1]))) {
			desc.setIdVendor(VENDOR);
			desc.setIdProduct(PRODUCT);
		}
	}

	public void initConfigDescriptor(USBConfigDescriptor desc) {
		desc.setBConfigurationValue(desc.getAddress()[2] + 1);
	}

	public ArrayList getInterfacAddreses(USBConfigDescriptor desc) {
		return children(desc.getAddress(), 1);
	}

	public void initInterface(USBInterfaceInfo usbInterfaceInfo) {
	}

	public ArrayList getAltsettingAddresses(USBInterfaceInfo usbInterfaceInfo) {
		return children(usbInterfaceInfo.getAddress(), 1);
	}

	public void initInterfaceDescriptor(USBInterfaceDescriptor desc) {
		desc.setBInterfaceNumber(desc.getAddress()[3]);
		desc.setBAlternateSetting(desc.getAddress()[4]);
	}

	public ArrayList getEndpointAddresses(USBInterfaceDescriptor desc) {
		return children(desc.getAddress(), ENDPOINTS.length);
	}

	public void initEndpointDescriptor(USBEndpointDescriptor desc) {
		desc.setBEndpointAddress(ENDPOINTS[desc.getAddress()[5]]);
	}

	public synchronized USBDeviceHandle open(USBDeviceInfo deviceInfo) throws JNIUSBException {
		if (deviceInfo == null || !attached.containsKey(Integer.valueOf(deviceInfo.getAddress()[1]))) {
			throw new JNIUSBException("No such device", ENODEV);
		}
		return new USBDeviceHandle(new byte[] {BUS, deviceInfo.getAddress()[1], (byte)++lastHandle});
	}

	public void close(USBDeviceHandle devHdl) throws JNIUSBException {
	}

	/**
	 * A port reset resets the USB-serial bridge; the reader behind its serial line keeps its state.
	 */
	public void reset(USBDeviceHandle devHdl) throws JNIUSBException {
		reader(devHdl).resetBridge();
	}

	public void setConfiguration(USBDeviceHandle devHdl, USBConfigDescriptor cd) throws JNIUSBException {
		reader(devHdl);
		if (cd.getBConfigurationValue() != 1) {
			throw new JNIUSBException("Invalid argument", EINVAL);
		}
	}

	public void claimInterface(USBDeviceHandle devHdl, int ifNumber, int altsetting) throws JNIUSBException {
		reader(devHdl);
	}

	public void releaseInterface(USBDeviceHandle devHdl, int ifNumber) throws JNIUSBException {
		reader(devHdl);
	}

	public byte[] controlMessage(USBDeviceHandle devHdl, USBDeviceRequest deviceRequest) throws JNIUSBException {
		byte[] result = reader(devHdl).control(deviceRequest.getRequestType(), deviceRequest.getRequest(),
				deviceRequest.getValue(), deviceRequest.getIndex(), deviceRequest.getLength(), deviceRequest.getData());
		if (result == null) {
			throw new JNIUSBException("Broken pipe", EPIPE);
		}
		return result;
	}

	public void bulkWrite(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout) throws JNIUSBException {
		PR450Reader reader = reader(devHdl);
		if (endpointId != ENDPOINTS[1]) {
			throw new JNIUSBException("Broken pipe", EPIPE);
		}
		reader.write(data);
	}

	public void bulkRead(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout) throws JNIUSBException {
		PR450Reader reader = reader(devHdl);
		if (endpointId != ENDPOINTS[2]) {
			throw new JNIUSBException("Broken pipe", EPIPE);
		}
		if (reader.read(data) < 0) {
			throw new JNIUSBException("Connection timed out", ETIMEDOUT);
		}
	}

	/**
	 * The reader sends no line-state notifications, so interrupt reads time out.
	 */
	public void interruptRead(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout) throws JNIUSBException {
		reader(devHdl);
		throw new JNIUSBException("Connection timed out", ETIMEDOUT);
	}

	public void interruptWrite(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout) throws JNIUSBException {
		reader(devHdl);
		throw new JNIUSBException("Broken pipe", EPIPE);
	}
}
