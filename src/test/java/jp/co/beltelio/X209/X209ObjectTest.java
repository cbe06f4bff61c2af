/*
 * Tests the X209Object encoding layer against fixed hex DER. It covers structures with optional
 * members written and read back, long lengths and high tag numbers, and streams that return one
 * byte per read. It also covers the choice between UTCTime and GeneralizedTime, and the exceptions
 * for unset, mismatched or short input. store writes through Store and checks that the length
 * Store returns equals the bytes written; load fills a fresh object in place and returns it.
 */
package jp.co.beltelio.X209;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import jp.co.beltelio.rfc2459.BasicConstraints;
import jp.co.beltelio.rfc2459.DomainParameters;
import jp.co.beltelio.rfc2459.Time;
import jp.co.beltelio.rfc2459.Validity;

class X209ObjectTest {
	static final HexFormat HEX = HexFormat.of();

	static String store(X209Object o) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int length = o.Store(out);
		assertEquals(out.size(), length);
		return HEX.formatHex(out.toByteArray());
	}

	/**
	 * The method is generic, so the caller gets the loaded object back as its own type, e.g.
	 * BasicConstraints, with no cast.
	 */
	static <T extends X209Object> T load(T o, String hex) throws IOException {
		o.Load(new ByteArrayInputStream(HEX.parseHex(hex)));
		return o;
	}

	@Test
	void structuresEncodeToDerAndDecodeBack() throws Exception {
		BasicConstraints bc = new BasicConstraints();
		bc.cA = true;
		bc.pathLenConstraint = 3;
		// Optional members are switched on by name: Enable makes pathLenConstraint part of the
		// encoding, and IsEnable reports it after a load.
		bc.Enable("pathLenConstraint");
		assertEquals("30060101ff020103", store(bc));
		BasicConstraints read = load(new BasicConstraints(), "30060101ff020103");
		assertTrue(read.cA);
		assertEquals(3, read.pathLenConstraint);
		// absent optional members are left out, and read back as absent
		assertEquals("3000", store(new BasicConstraints()));
		assertFalse(load(new BasicConstraints(), "3000").IsEnable("pathLenConstraint"));

		// Only the required members are present, so the optional j and validationParms read back
		// as not enabled.
		DomainParameters dp = load(new DomainParameters(), "3009020117020102020103");
		assertEquals(BigInteger.valueOf(23), dp.p);
		assertFalse(dp.IsEnable("j"));
		assertFalse(dp.IsEnable("validationParms"));

		// long definite lengths and high tag numbers
		String content = "ab".repeat(300);
		// 300 content bytes exceed the 127 that a short-form length can hold, so the length takes
		// extra octets.
		assertEquals("0482012c" + content, store(new OctetString(HEX.parseHex(content))));
		// Tag 200 is above the 30 that fit in the identifier octet, so the multi-octet tag form is
		// used.
		assertEquals("9f81480105", store(new EncodedObject(128, 200, true, HEX.parseHex("0105"))));
		EncodedObject high = load(new EncodedObject(), "bf81480302012a");
		assertEquals(128, high.Class());
		assertEquals(200, high.Type());
		assertFalse(high.IsPrimitive());
		// tag 31 takes the high-tag form too
		assertEquals("9f1f0105", store(new EncodedObject(128, 31, true, HEX.parseHex("0105"))));
		// Retagging an existing OctetString must give the same bytes as the EncodedObject built
		// above with that class and tag.
		OctetString tagged = new OctetString(HEX.parseHex("05"));
		tagged.Class(128);
		tagged.Type(31);
		assertEquals("9f1f0105", store(tagged));
	}

	@Test
	void streamsThatGiveOneByteARead() throws Exception {
		// as a socket may: each read returns what has come so far
		String content = "ab".repeat(300);
		OctetString octets = new OctetString();
		// With trickle, Load gets one byte per read, so it must keep reading until it has all 300
		// content bytes.
		octets.Load(trickle("0482012c" + content));
		assertEquals(content, HEX.formatHex(octets.getBytes()));
		BitString bits = new BitString();
		bits.Load(trickle("030300ff80"));
		assertEquals("ff80", HEX.formatHex(bits.getBytes()));
		ObjectID oid = new ObjectID();
		oid.Load(trickle("06062a864886f70d"));
		assertEquals("1.2.840.113549", oid.toString(ObjectID.STYLE_NUMERIC));
	}

	static InputStream trickle(String hex) {
		// Bulk reads return at most one byte each; the single-byte read() is not overridden and
		// passes straight through.
		return new FilterInputStream(new ByteArrayInputStream(HEX.parseHex(hex))) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	void timeChoosesUtcOrGeneralizedTime() throws Exception {
		// These two instants, one second apart, straddle the switch from UTCTime to
		// GeneralizedTime, and Time and Validity read each form back to the same Date.
		Time utc = new Time(new Date(2524607999000L));	// 2049-12-31 23:59:59 GMT
		assertEquals("170d3439313233313233353935395a", store(utc));
		Time general = new Time(new Date(2524608000000L));	// 2050-01-01 00:00:00 GMT
		assertEquals("180f32303530303130313030303030305a", store(general));
		// notAfter is in the GeneralizedTime form while notBefore is UTCTime, so Validity reads a
		// mix of both forms.
		assertEquals(new Date(2524608000000L), load(new Validity(),
			"3020170d3439313233313233353935395a180f32303530303130313030303030305a").notAfter.Date());
		assertEquals(new Date(2524607999000L), load(new Time(), "170d3439313233313233353935395a").Date());
	}

	@Test
	void unsetOrMismatchedMembersFail() throws Exception {
		// a Time with nothing selected cannot be written, nor a sequence that requires it
		assertThrows(ObjectUnavailableException.class, () -> store(new Time()));
		assertThrows(ObjectUnavailableException.class, () -> store(new Validity()));
		// a required member with another tag, a missing member and a short body
		assertThrows(IOException.class, () -> load(new DomainParameters(), "3006020117040102"));
		assertThrows(IOException.class, () -> load(new DomainParameters(), "3003020117"));
		assertThrows(IOException.class, () -> load(new OctetString(), "0405abab"));
	}
}
