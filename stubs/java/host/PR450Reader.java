package host;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the PR-450UDM card reader that jniusb.JNIUSBConnector puts on the simulated USB
 * bus: its USB-serial bridge, which answers the vendor and line control requests, and the reader
 * behind the serial line, which answers each frame written to bulk OUT with a frame read from bulk
 * IN.
 * <p>
 * A frame is [type][length hi][length lo][length bytes][BCC], the BCC being the XOR of all bytes
 * before it. Type 0x08 are reader commands (reply status 0x00), 0x28 reader session and RF
 * commands, 0x2C FeliCa, 0x2A MIFARE and 0x23 Type B card commands (reply status 0x20); an error
 * reply has status | 0x80 and no data (0x80 / 0xA0 for a frame the reader could not receive, as
 * when the bridge's line speed is not the reader's host line speed, 9600 baud after a main reset;
 * 0x83 / 0xA3 for a command whose BCC is wrong; 0x87 / 0xA7 for one the reader does not know).
 * Reader and session replies end with the status word 90 00.
 * <p>
 * The session login mirrors PR450Security, which holds no cipher: the reader sends a random
 * challenge x, accepts the host's answer when it is x, and returns the host's random y as it came.
 * Card commands go to the card on the field (CardField). The reader's firmware version, serial
 * number and production date come from the settings reader.firmware, reader.serial and
 * reader.date, read when the reader is attached.
 */
public final class PR450Reader {

	/** Status byte after a main reset: reset done, ready. */
	private static final int READY = 0x05;

	/** Replies still to leave with a bad BCC, commands still to arrive with one. */
	private static int noise;
	private static int garble;

	/** Bridge registers as the vendor requests write them; the values set at power-on. */
	private final Map registers = new HashMap();
	private byte[] lineCoding = new byte[7];

	/** Firmware version, serial number and production date, 4 bytes each. */
	private final byte[] identity;
	private byte[] pending = new byte[0];
	private int pendingRead;
	private int hostSpeed;
	private boolean carrier;
	private int securityFlag;
	private int cardKeys;
	private byte[] challenge;
	private boolean session;

	public PR450Reader() {
		ByteArrayOutputStream id = new ByteArrayOutputStream();
		id.write(digits(Settings.get("reader.firmware")), 0, 4);
		id.write(digits(Settings.get("reader.serial")), 0, 4);
		id.write(digits(Settings.get("reader.date")), 0, 4);
		identity = id.toByteArray();
		resetBridge();
	}

	/**
	 * The hex digits of a value such as "01.00.02.05" or "2012/03/15" as 4 bytes, zeros where unset.
	 */
	private static byte[] digits(String value) {
		String hex = value == null ? "" : value.replaceAll("[^0-9A-Fa-f]", "");
		byte[] bytes = new byte[4];
		for (int i = 0; i < bytes.length && 2 * i + 1 < hex.length(); i++) {
			bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * The console line "card ..." (its arguments): places or removes the card on the field.
	 */
	public static void placeCard(String args) {
		CardField.place(args);
	}

	public static synchronized void setNoise(int count) {
		noise = count;
	}

	public static synchronized void setGarble(int count) {
		garble = count;
	}

	private static synchronized boolean take(boolean replies) {
		if (replies ? noise > 0 : garble > 0) {
			if (replies) {
				noise--;
			} else {
				garble--;
			}
			return true;
		}
		return false;
	}

	/**
	 * Power-on state of the bridge: registers 0, 1 and 2 read 0x01, 0xC0 and 0x60, no line coding.
	 */
	public synchronized void resetBridge() {
		registers.clear();
		registers.put(Integer.valueOf(0), Integer.valueOf(0x01));
		registers.put(Integer.valueOf(1), Integer.valueOf(0xC0));
		registers.put(Integer.valueOf(2), Integer.valueOf(0x60));
		lineCoding = new byte[7];
	}

	private int register(int number) {
		Integer value = (Integer)registers.get(Integer.valueOf(number));
		return value == null ? 0 : value.intValue();
	}

	/**
	 * A control request to the bridge: the bytes read (empty for a request that sends), or null
	 * where the bridge stalls it. Vendor reads of 0x0080-0x00FF give register value - 0x80; 0x8484
	 * is the chip status 0x02; 0x8383 reads 0x7B while register 0x0404 is 0, 0x06 once it is 1.
	 */
	public synchronized byte[] control(int requestType, int request, int value, int index, int length, byte[] data) {
		if (requestType == 0xC0 && request == 0x01) {
			int read;
			if (value == 0x8484) {
				read = 0x02;
			} else if (value == 0x8383) {
				read = register(0x0404) == 1 ? 0x06 : 0x7B;
			} else if (value >= 0x80 && value <= 0xFF) {
				read = register(value - 0x80);
			} else {
				return null;
			}
			return new byte[] {(byte)read};
		} else if (requestType == 0x40 && request == 0x01) {
			registers.put(Integer.valueOf(value), Integer.valueOf(index));
		} else if (requestType == 0x21 && request == 0x20 && data != null && data.length == 7) {
			lineCoding = data.clone();
		} else if (!((requestType == 0x21 && request == 0x22) || (requestType == 0x00 && request == 0x03)
				|| (requestType == 0x02 && request == 0x01))) {
			return null;
		}
		return new byte[0];
	}

	/**
	 * A frame from the host; its reply waits to be read.
	 */
	public synchronized void write(byte[] frame) {
		byte[] f = frame.clone();
		if (take(false) && f.length > 0) {
			f[f.length - 1] ^= 0x01;
		}
		int ok = (f.length > 0 && f[0] == 0x08) ? 0x00 : 0x20;
		if (baud(hostSpeed) != ((lineCoding[2] & 0xFF) << 16 | (lineCoding[1] & 0xFF) << 8 | (lineCoding[0] & 0xFF))
				|| f.length < 4 || ((f[1] & 0xFF) << 8 | (f[2] & 0xFF)) != f.length - 4) {
			reply(ok | 0x80, null);
		} else if (bcc(f, f.length - 1) != f[f.length - 1]) {
			reply(ok | 0x83, null);
		} else {
			byte[] body = Arrays.copyOfRange(f, 3, f.length - 1);
			switch (f[0]) {
			case 0x08:
				reader(body);
				break;
			case 0x28:
				session(body);
				break;
			case 0x2C:
				reply(0x20, CardField.felica(body));
				break;
			case 0x2A:
				reply(0x20, CardField.mifare(body));
				break;
			case 0x23:
				reply(0x20, CardField.typeB(body));
				break;
			default:
				reply(ok | 0x87, null);
			}
		}
	}

	/**
	 * Copies the waiting reply into data, as much as fits; the number of bytes, or -1 where none
	 * waits.
	 */
	public synchronized int read(byte[] data) {
		int count = Math.min(data.length, pending.length - pendingRead);
		if (count <= 0) {
			return -1;
		}
		System.arraycopy(pending, pendingRead, data, 0, count);
		pendingRead += count;
		return count;
	}

	/**
	 * The baud rate of a host line speed code; 0 for an unknown code.
	 */
	private static int baud(int speed) {
		int[] codes = {0, 1, 17, 2, 18, 19, 20, 21, 6};
		int[] rates = {9600, 19200, 28800, 38400, 57600, 115200, 230400, 460800, 614400};
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == speed) {
				return rates[i];
			}
		}
		return 0;
	}

	private static byte bcc(byte[] frame, int end) {
		byte bcc = 0;
		for (int i = 0; i < end; i++) {
			bcc ^= frame[i];
		}
		return bcc;
	}

	private void reply(int status, byte[] data) {
		int length = data == null ? 0 : data.length;
		byte[] frame = new byte[length + 4];
		frame[0] = (byte)status;
		frame[1] = (byte)(length >> 8);
		frame[2] = (byte)length;
		if (data != null) {
			System.arraycopy(data, 0, frame, 3, length);
		}
		frame[frame.length - 1] = bcc(frame, frame.length - 1);
		if (take(true)) {
			frame[frame.length - 1] ^= 0xFF;
		}
		pending = frame;
		pendingRead = 0;
	}

	private static byte[] ok(byte[] data) {
		byte[] withStatus = Arrays.copyOf(data, data.length + 2);
		withStatus[data.length] = (byte)0x90;
		return withStatus;
	}

	/**
	 * Reader commands: 01 main reset, 05 reader information, 07 host line speed, 0B LED.
	 */
	private void reader(byte[] body) {
		switch (body.length > 1 ? body[1] : -1) {
		case 0x01:
			hostSpeed = 0;
			rfReset();
			reply(0x00, ok(new byte[] {READY}));
			break;
		case 0x05:
			byte[] info = new byte[20];
			info[7] = (byte)(info.length - 8);
			System.arraycopy(identity, 0, info, 8, identity.length);
			reply(0x00, ok(info));
			break;
		case 0x07:
			if (baud(body[2] & 0xFF) == 0) {
				reply(0x87, null);
			} else {
				reply(0x00, ok(new byte[0]));
				hostSpeed = body[2] & 0xFF;
			}
			break;
		case 0x0B:
			reply(0x00, ok(new byte[0]));
			break;
		default:
			reply(0x87, null);
		}
	}

	/**
	 * Session and RF commands: 87 crypt mode, 81 / 83 login, 85 security setting, 89 card key, 91
	 * erase security, 11 carrier, 01 RF reset, 31 Type B request.
	 */
	private void session(byte[] body) {
		int code = body.length > 1 ? body[1] & 0xFF : -1;
		if ((code == 0x85 || code == 0x89 || code == 0x91) && !session) {
			// the security setting changes only within a session
			reply(0x20, new byte[] {0x69, (byte)0x82});
			return;
		}
		switch (code) {
		case 0x87:
			reply(0x20, ok(new byte[] {(byte)securityFlag, (byte)(cardKeys >> 8), (byte)cardKeys}));
			break;
		case 0x81:
			challenge = new byte[8];
			new SecureRandom().nextBytes(challenge);
			reply(0x20, ok(challenge));
			break;
		case 0x83:
			byte[] answer = Arrays.copyOfRange(body, 5, 13);
			byte[] y = Arrays.copyOfRange(body, 13, 21);
			byte[] result = Arrays.copyOf(y, 10);
			if (challenge == null) {
				result[8] = 0x69;
				result[9] = (byte)0x85;
			} else if (!Arrays.equals(answer, challenge)) {
				result[8] = 0x64;
			} else {
				result[8] = (byte)0x90;
				session = true;
			}
			challenge = null;
			reply(0x20, result);
			break;
		case 0x85:
			securityFlag = body[3] & 0x7F;
			session = false;
			reply(0x20, ok(new byte[0]));
			break;
		case 0x89:
			cardKeys++;
			reply(0x20, ok(new byte[0]));
			break;
		case 0x91:
			securityFlag = 0;
			cardKeys = 0;
			session = false;
			reply(0x20, ok(new byte[0]));
			break;
		case 0x11:
			boolean on = body[2] == 0x01;
			if (on && !carrier) {
				CardField.reset();
			}
			carrier = on;
			reply(0x20, ok(new byte[0]));
			break;
		case 0x01:
			rfReset();
			reply(0x20, ok(new byte[0]));
			break;
		case 0x31:
			reply(0x20, ok(CardField.typeBRequest(body)));
			break;
		default:
			reply(0xA7, null);
		}
	}

	/**
	 * Ends the session and switches the RF field off.
	 */
	private void rfReset() {
		session = false;
		challenge = null;
		carrier = false;
		CardField.reset();
	}
}
