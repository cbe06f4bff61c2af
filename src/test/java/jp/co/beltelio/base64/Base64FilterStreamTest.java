/*
 * Tests Base64FilterOutputStream and Base64FilterInputStream against java.util.Base64, plus the
 * project's Base64 class on the '+' and '/' characters. encode writes in 5-byte pieces and then
 * closes, and decode reads through a 7-byte buffer, so that groups of 3 bytes and of 4 characters
 * are split across calls on both sides.
 */
package jp.co.beltelio.base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.jupiter.api.Test;

class Base64FilterStreamTest {

	static byte[] encode(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Wraps the byte array stream and writes encoded text to it.
		Base64FilterOutputStream b64 = new Base64FilterOutputStream(out);
		// written in uneven pieces, so that partial groups are carried between writes
		for (int off = 0; off < data.length; off += 5) {
			b64.write(data, off, Math.min(5, data.length - off));
		}
		// Close writes the last partial group with '=' padding and a line separator, as "aGk="
		// below shows.
		b64.close();
		return out.toByteArray();
	}

	static byte[] decode(byte[] text) throws Exception {
		Base64FilterInputStream in = new Base64FilterInputStream(new ByteArrayInputStream(text));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Seven is a multiple of neither 3 nor 4, so reads end in the middle of a group.
		byte[] buffer = new byte[7];
		int n;
		// Stops at -1 and also at 0, so a read returning 0 would end decoding early.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	void streamsRoundTripEveryLengthModThree() throws Exception {
		// Fixed seed, so every run checks the same data.
		Random random = new Random(1);
		// Lengths 0 to 100 cover every remainder mod 3 many times, and the empty input too.
		for (int length = 0; length <= 100; length++) {
			byte[] data = new byte[length];
			random.nextBytes(data);
			byte[] text = encode(data);
			// The encoder breaks lines with the platform separator; with those removed, the text
			// must equal java.util.Base64's unbroken output.
			String plain = new String(text, StandardCharsets.US_ASCII).replace(System.lineSeparator(), "");
			assertEquals(java.util.Base64.getEncoder().encodeToString(data), plain, "length " + length);
			assertArrayEquals(data, decode(text), "length " + length);
		}
	}

	@Test
	void linesHoldSixtyFourCharactersAndDecodingSkipsOtherCharacters() throws Exception {
		// 100 bytes make 34 groups of 4, or 136 characters, which split as 64 + 64 + 8, so there
		// are three lines.
		String[] lines = new String(encode(new byte[100]), StandardCharsets.US_ASCII).split(System.lineSeparator());
		assertEquals(3, lines.length);
		assertEquals(64, lines[0].length());
		assertEquals(64, lines[1].length());
		// Spaces, CR, LF and tab between characters must be skipped by the decoder.
		assertArrayEquals("hello, world".getBytes(StandardCharsets.US_ASCII),
			decode("aGVs bG8s\r\nIHdv\tcmxk\n".getBytes(StandardCharsets.US_ASCII)));
		// read a byte at a time, the end of the data is -1, as often as it is asked
		Base64FilterInputStream in = new Base64FilterInputStream(new ByteArrayInputStream("aGk=".getBytes(StandardCharsets.US_ASCII)));
		assertEquals('h', in.read());
		assertEquals('i', in.read());
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(new byte[4]));
		// written a byte at a time, each write is one byte of data
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64FilterOutputStream b64 = new Base64FilterOutputStream(out);
		b64.write('h');
		b64.write('i');
		b64.close();
		assertEquals("aGk=" + System.lineSeparator(), out.toString(StandardCharsets.US_ASCII));
		// "+/8" has no padding, yet it decodes to the two bytes that the standard alphabet gives
		// it.
		assertArrayEquals(new byte[] { (byte)0xfb, (byte)0xff }, new Base64().decode("+/8".getBytes(StandardCharsets.US_ASCII)));
		assertEquals("+/8=", new String(new Base64().encode(new byte[] { (byte)0xfb, (byte)0xff }), StandardCharsets.US_ASCII));
	}
}
