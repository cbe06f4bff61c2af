package host;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the contactless card on the simulated PR-450UDM's RF field (PR450Reader passes it
 * the card commands): one card at a time, placed and taken off by console lines (served by
 * jniusb.JNIUSBConnector).
 * <pre>
 *   card felica IDM [sys=CODE,...] [pmm=HEX] [SERVICE:BLOCK=HEX ...]
 *   card mifare UID [sak=HEX] [key=SECTOR:A|B:KEY ...] [BLOCK=HEX ...]
 *   card elwise ID [pupi=HEX]
 *   card remove
 * </pre>
 * FeliCa: 8-byte IDm, system codes (default 0003), services of 16-byte blocks; a service whose
 * code has bit 0 clear needs a key and is not read without one. MIFARE: a 4-byte UID is a Classic
 * card (SAK 08, 16-byte blocks; a sector given a key is read only after authenticating it with
 * that key), a 7-byte UID an Ultralight (SAK 00, 4-byte pages, a read gives 4 pages). Type B: the
 * ASCII ID (10 characters for ELWISE, 16 for eLWISE) is held in elementary file 5 at offset 20,
 * where the ELWISE read takes it, and as data object 0201, which eLWISE gets; PUPI defaults to the
 * ID's first 4 bytes. Each card answers from its data and state: a MIFARE card is selected by a
 * request, halted by a halt; a Type B card is woken by a request, activated by ATTRIB with its
 * PUPI, then takes APDUs in I-blocks.
 */
final class CardField {

	private static Card card;

	private CardField() {
	}

	/**
	 * The console line "card ..." (its arguments).
	 */
	static void place(String args) {
		String[] words = args.split("\\s+");
		Card placed;
		if (words[0].equals("remove")) {
			placed = null;
		} else if (words[0].equals("felica")) {
			placed = new Felica(words);
		} else if (words[0].equals("mifare")) {
			placed = new Mifare(words);
		} else if (words[0].equals("elwise")) {
			placed = new TypeB(words);
		} else {
			throw new IllegalArgumentException("card felica|mifare|elwise ... | card remove");
		}
		synchronized (CardField.class) {
			card = placed;
		}
		System.out.println("[card] " + (placed == null ? "removed" : "placed " + args));
	}

	/**
	 * The RF field was switched off and on: the card is back in its idle state.
	 */
	static synchronized void reset() {
		if (card != null) {
			card.reset();
		}
	}

	/** A FeliCa command (code, then its data); the reply data, a lone error code on failure. */
	static synchronized byte[] felica(byte[] command) {
		return card instanceof Felica ? ((Felica)card).command(command) : new byte[] {(byte)0xEF};
	}

	/** A MIFARE command (sub-code, then its data); the reply is sub-reply, status, data. */
	static synchronized byte[] mifare(byte[] command) {
		if (card instanceof Mifare) {
			return ((Mifare)card).command(command);
		}
		// no MIFARE card: nothing to halt (02), nothing answers (01)
		return command[0] == 0x0A ? new byte[] {0x01, 0x02} : new byte[] {command[0], 0x01};
	}

	/** A Type B request (the session command body); the reply is card count, ATQB length, ATQB. */
	static synchronized byte[] typeBRequest(byte[] command) {
		return card instanceof TypeB ? ((TypeB)card).request(command[3]) : new byte[] {0x00, 0x00};
	}

	/** A Type B frame (wait time, then what goes to the card); the reply is 90 00 and the card's
	 * answer, or 90 F0 when the card gives none. */
	static synchronized byte[] typeB(byte[] command) {
		byte[] answer = card instanceof TypeB ? ((TypeB)card).frame(Arrays.copyOfRange(command, 2, command.length)) : null;
		return answer == null ? new byte[] {(byte)0x90, (byte)0xF0} : concat(new byte[] {(byte)0x90, 0x00}, answer);
	}

	static byte[] hex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}

	private abstract static class Card {
		void reset() {
		}
	}

	private static final class Felica extends Card {
		private final byte[] idm;
		private byte[] pmm = new byte[8];
		private final List systemCodes = new ArrayList();
		/** Service code to its blocks (16 bytes each). */
		private final Map services = new HashMap();

		Felica(String[] words) {
			idm = hex(words[1]);
			for (int i = 2; i < words.length; i++) {
				String w = words[i];
				if (w.startsWith("sys=")) {
					String[] codes = w.substring(4).split(",");
					for (int j = 0; j < codes.length; j++) {
						systemCodes.add(hex(codes[j]));
					}
				} else if (w.startsWith("pmm=")) {
					pmm = hex(w.substring(4));
				} else {
					int colon = w.indexOf(':');
					int equals = w.indexOf('=');
					Integer service = Integer.valueOf(Integer.parseInt(w.substring(0, colon), 16));
					int block = Integer.parseInt(w.substring(colon + 1, equals));
					List blocks = (List)services.get(service);
					if (blocks == null) {
						services.put(service, blocks = new ArrayList());
					}
					while (blocks.size() <= block) {
						blocks.add(new byte[16]);
					}
					byte[] data = hex(w.substring(equals + 1));
					System.arraycopy(data, 0, blocks.get(block), 0, Math.min(16, data.length));
				}
			}
			if (systemCodes.isEmpty()) {
				systemCodes.add(new byte[] {0x00, 0x03});
			}
		}

		byte[] command(byte[] c) {
			int code = c[0] & 0xFF;
			if (code == 0x00) {
				for (int i = 0; i < systemCodes.size(); i++) {
					byte[] sc = (byte[])systemCodes.get(i);
					if ((c[1] == (byte)0xFF || c[1] == sc[0]) && (c[2] == (byte)0xFF || c[2] == sc[1])) {
						byte[] record = concat(concat(new byte[] {0x01}, idm), pmm);
						return c[3] == 0x01 ? concat(record, sc) : record;
					}
				}
				return new byte[] {(byte)0xEF};
			}
			if (code != 0x02 && code != 0x04 && code != 0x06 && code != 0x0C) {
				return new byte[] {(byte)0xFF};
			}
			if (c.length < 9 || !Arrays.equals(Arrays.copyOfRange(c, 1, 9), idm)) {
				return new byte[] {(byte)0xEF};
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(code + 1);
			reply.write(idm, 0, idm.length);
			if (code == 0x04) {
				reply.write(0x00);
			} else if (code == 0x0C) {
				reply.write(systemCodes.size());
				for (int i = 0; i < systemCodes.size(); i++) {
					reply.write((byte[])systemCodes.get(i), 0, 2);
				}
			} else if (code == 0x02) {
				int n = c[9] & 0xFF;
				reply.write(n);
				for (int i = 0; i < n; i++) {
					int service = (c[10 + 2 * i] & 0xFF) | (c[11 + 2 * i] & 0xFF) << 8;
					// key version 0000 for a service the card has, FFFF for none
					int version = services.containsKey(Integer.valueOf(service)) ? 0x0000 : 0xFFFF;
					reply.write(version);
					reply.write(version >> 8);
				}
			} else {
				read(c, reply);
			}
			return reply.toByteArray();
		}

		/**
		 * Read Without Encryption: service list, then block elements of 2 bytes (0x80 | service
		 * index, block) or 3 bytes (service index, block low, block high).
		 */
		private void read(byte[] c, ByteArrayOutputStream reply) {
			int n = c[9] & 0xFF;
			int[] list = new int[n];
			for (int i = 0; i < n; i++) {
				list[i] = (c[10 + 2 * i] & 0xFF) | (c[11 + 2 * i] & 0xFF) << 8;
			}
			int p = 10 + 2 * n;
			int m = c[p++] & 0xFF;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int i = 0; i < m; i++) {
				int head = c[p] & 0xFF;
				int block;
				if ((head & 0x80) != 0) {
					block = c[p + 1] & 0xFF;
					p += 2;
				} else {
					block = (c[p + 1] & 0xFF) | (c[p + 2] & 0xFF) << 8;
					p += 3;
				}
				int index = head & 0x0F;
				List blocks = index < n ? (List)services.get(Integer.valueOf(list[index])) : null;
				if (blocks == null || (list[index] & 0x01) == 0) {
					reply.write(new byte[] {0x01, (byte)0xA6}, 0, 2);
					return;
				}
				if (block >= blocks.size()) {
					reply.write(new byte[] {0x01, (byte)0xA8}, 0, 2);
					return;
				}
				data.write((byte[])blocks.get(block), 0, 16);
			}
			reply.write(0x00);
			reply.write(0x00);
			reply.write(m);
			byte[] blocks = data.toByteArray();
			reply.write(blocks, 0, blocks.length);
		}
	}

	private static final class Mifare extends Card {
		private final byte[] uid;
		private byte sak;
		private final boolean ultralight;
		private final byte[] memory;
		/** Sector to its key: key type 0x60 (A) or 0x61 (B), then the 6 key bytes. */
		private final Map keys = new HashMap();
		private boolean selected;
		private int authenticated = -1;

		Mifare(String[] words) {
			uid = hex(words[1]);
			ultralight = uid.length == 7;
			sak = (byte)(ultralight ? 0x00 : 0x08);
			memory = new byte[ultralight ? 64 : 1024];
			for (int i = 2; i < words.length; i++) {
				String w = words[i];
				if (w.startsWith("sak=")) {
					sak = hex(w.substring(4))[0];
				} else if (w.startsWith("key=")) {
					String[] k = w.substring(4).split(":");
					keys.put(Integer.valueOf(Integer.parseInt(k[0])),
							concat(new byte[] {(byte)(k[1].equals("A") ? 0x60 : 0x61)}, hex(k[2])));
				} else {
					int equals = w.indexOf('=');
					byte[] data = hex(w.substring(equals + 1));
					int offset = Integer.parseInt(w.substring(0, equals)) * unit();
					System.arraycopy(data, 0, memory, offset, Math.min(data.length, memory.length - offset));
				}
			}
		}

		private int unit() {
			return ultralight ? 4 : 16;
		}

		void reset() {
			selected = false;
			authenticated = -1;
		}

		byte[] command(byte[] c) {
			int sub = c[0] & 0xFF;
			if (sub == 0x0A) {
				// halt: sub-reply 01; status 02 where no card is selected
				boolean was = selected;
				reset();
				return new byte[] {0x01, (byte)(was ? 0x00 : 0x02)};
			}
			if (sub == 0x16) {
				// request: sub-reply 07 for a 4-byte UID, 1F for a 7-byte one
				reset();
				selected = true;
				byte[] atq = {(byte)(ultralight ? 0x44 : 0x04), 0x00};
				byte[] id = ultralight ? concat(new byte[] {(byte)0x88}, uid) : uid;
				return concat(concat(new byte[] {(byte)(ultralight ? 0x1F : 0x07), 0x00}, concat(atq, id)), new byte[] {sak});
			}
			if (!selected) {
				return new byte[] {(byte)sub, 0x01};
			}
			if (sub == 0x03) {
				return new byte[] {(byte)sub, authenticate(c)};
			}
			if (sub == 0x04) {
				int address = c[1] & 0xFF;
				if (address * unit() >= memory.length
						|| (!ultralight && keys.containsKey(Integer.valueOf(address / 4)) && authenticated != address / 4)) {
					reset();
					return new byte[] {(byte)sub, 0x04};
				}
				byte[] data = new byte[16];
				for (int i = 0; i < data.length; i++) {
					data[i] = memory[(address * unit() + i) % memory.length];
				}
				return concat(new byte[] {(byte)sub, 0x00}, data);
			}
			return new byte[] {(byte)sub, 0x23};
		}

		/**
		 * With the key in the command ([sector][key type][key]), that sector is authenticated
		 * when the key is the sector's (a sector given no key takes any). A key number stored in
		 * the reader ([key no][key type][block]) fails: this reader stores no MIFARE keys.
		 */
		private byte authenticate(byte[] c) {
			if (c.length == 9 && !ultralight) {
				int sector = c[1] & 0xFF;
				byte[] key = (byte[])keys.get(Integer.valueOf(sector));
				if (key == null || Arrays.equals(key, Arrays.copyOfRange(c, 2, 9))) {
					authenticated = sector;
					return 0x00;
				}
			}
			reset();
			return 0x03;
		}
	}

	private static final class TypeB extends Card {
		private static final int READY = 1;
		private static final int ACTIVE = 2;

		private final byte[] id;
		private byte[] pupi;
		private int state;
		private int cid;
		private boolean selected;

		TypeB(String[] words) {
			id = words[1].getBytes(StandardCharsets.US_ASCII);
			pupi = Arrays.copyOf(id, 4);
			for (int i = 2; i < words.length; i++) {
				if (words[i].startsWith("pupi=")) {
					pupi = hex(words[i].substring(5));
				}
			}
		}

		void reset() {
			state = 0;
			selected = false;
		}

		/**
		 * REQB / WUPB: the card answers with its ATQB (PUPI, application data, protocol info: 256
		 * byte frames, ISO 14443-4, FWI 4), one byte longer when the extended ATQB is asked for.
		 */
		byte[] request(byte param) {
			reset();
			state = READY;
			byte[] protocol = (param & 0x10) != 0 ? new byte[] {0x00, (byte)0x81, 0x40, 0x00} : new byte[] {0x00, (byte)0x81, 0x40};
			byte[] atqb = concat(concat(pupi, new byte[4]), protocol);
			return concat(new byte[] {0x01, (byte)atqb.length}, atqb);
		}

		/**
		 * ATTRIB with this card's PUPI activates it under the CID given; then I-blocks carry APDUs
		 * and the answer keeps the block's number; S(DESELECT) puts it to sleep. Anything else gets
		 * no answer.
		 */
		byte[] frame(byte[] f) {
			if (f.length >= 9 && f[0] == 0x1D && state == READY && Arrays.equals(Arrays.copyOfRange(f, 1, 5), pupi)) {
				state = ACTIVE;
				cid = f[8] & 0x0F;
				return new byte[] {(byte)cid};
			}
			if (state != ACTIVE || f.length < 2) {
				return null;
			}
			int pcb = f[0] & 0xFF;
			if ((pcb & 0xF7) == 0xC2) {
				reset();
				return f;
			}
			if ((pcb & 0xE2) != 0x02 || (f[1] & 0x0F) != cid) {
				return null;
			}
			byte[] answer = apdu(Arrays.copyOfRange(f, 2, f.length));
			return concat(new byte[] {(byte)(0x0A | (pcb & 0x01)), (byte)cid}, answer);
		}

		private byte[] apdu(byte[] a) {
			if (a.length < 4) {
				return new byte[] {0x67, 0x00};
			}
			int ins = a[1] & 0xFF;
			if (ins == 0xA4) {
				selected = true;
				return new byte[] {(byte)0x90, 0x00};
			}
			if (!selected) {
				return new byte[] {0x69, (byte)0x86};
			}
			if (ins == 0xB0 && (a[2] & 0x80) != 0) {
				if ((a[2] & 0x1F) != 5) {
					return new byte[] {0x6A, (byte)0x82};
				}
				byte[] file = concat(new byte[20], Arrays.copyOf(id, 10));
				int offset = a[3] & 0xFF;
				int length = a.length > 4 && a[4] != 0 ? a[4] & 0xFF : 256;
				if (offset > file.length) {
					return new byte[] {0x6B, 0x00};
				}
				return concat(Arrays.copyOfRange(file, offset, Math.min(file.length, offset + length)), new byte[] {(byte)0x90, 0x00});
			}
			if (ins == 0xCA && a[2] == 0x02 && a[3] == 0x01) {
				return concat(concat(new byte[] {a[2], a[3]}, Arrays.copyOf(id, 16)), new byte[] {(byte)0x90, 0x00});
			}
			return new byte[] {0x6D, 0x00};
		}
	}
}
