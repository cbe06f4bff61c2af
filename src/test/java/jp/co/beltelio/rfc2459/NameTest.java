/*
 * Exercises Name's three text styles (Sun-compatible, RFC 2253 and X.509 order), its DER Store and
 * Load, and GeneralName's text form, where a leading letter precedes the value. Parsing and
 * printing are checked as round trips, and the DER is compared with what the JDK's X500Principal
 * reads. The der helper writes a name with Store into a byte array, the form that Load and
 * X500Principal take back.
 */
package jp.co.beltelio.rfc2459;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

class NameTest {
	/**
	 * Covers a multi-valued RDN, an escaped comma and an attribute given by dotted identifier.
	 */
	static final String SUN = "CN=Taro Yamada+OU=Dev, O=Example\\, Inc., L=Tokyo, ST=Tokyo, C=JP, EMAILADDRESS=t@example.com, DC=example, 2.5.4.5=1234";

	static byte[] der(Name name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		name.Store(out);
		return out.toByteArray();
	}

	@Test
	void distinguishedNameRoundTripsThroughItsTextForms() throws Exception {
		Name name = new Name(SUN, Name.TYPE_OF_SUN_COMPAT);
		// The Sun style separates RDNs with ", " and RFC 2253 with ","; that is the only
		// difference between the two strings.
		assertEquals(SUN, name.toString(Name.TYPE_OF_SUN_COMPAT));
		String rfc2253 = "CN=Taro Yamada+OU=Dev,O=Example\\, Inc.,L=Tokyo,ST=Tokyo,C=JP,EMAILADDRESS=t@example.com,DC=example,2.5.4.5=1234";
		assertEquals(rfc2253, name.toString(Name.TYPE_OF_RFC2253));
		// the X.509 style keeps the stored order: the country first
		assertEquals("2.5.4.5=1234,DC=example,EMAILADDRESS=t@example.com,C=JP,ST=Tokyo,L=Tokyo,O=Example\\, Inc.,CN=Taro Yamada+OU=Dev",
			name.toString());
		// Equality across styles holds because each parses into the same stored RDN sequence; the
		// X.509 text is parsed in its own reversed order.
		assertEquals(name, new Name(rfc2253, Name.TYPE_OF_RFC2253));
		assertEquals(name, new Name(name.toString(), Name.TYPE_OF_X509_STANDARD));
		// hashCode must agree with equals across parsers.
		assertEquals(name.hashCode(), new Name(rfc2253, Name.TYPE_OF_RFC2253).hashCode());
		// A name with fewer RDNs compares unequal.
		assertNotEquals(name, new Name("CN=Taro Yamada", Name.TYPE_OF_RFC2253));

		// the DER reads back to an equal name, and the JDK reads the same attributes
		byte[] der = der(name);
		Name decoded = new Name();
		decoded.Load(new ByteArrayInputStream(der));
		assertEquals(name, decoded);
		// Re-encoding the decoded name gives identical bytes, so Store stays stable after Load.
		assertArrayEquals(der, der(decoded));
		// X500Principal knows the dotted identifier as SERIALNUMBER, so the expected principal is
		// written with that keyword.
		assertEquals(new X500Principal("CN=Taro Yamada+OU=Dev,O=Example\\, Inc.,L=Tokyo,ST=Tokyo,C=JP,EMAILADDRESS=t@example.com,DC=example,SERIALNUMBER=1234"),
			new X500Principal(der));
	}

	@Test
	void nonAsciiValuesRoundTrip() throws Exception {
		Name name = new Name("CN=\u5c71\u7530 \u592a\u90ce,O=Caf\u00e9", Name.TYPE_OF_RFC2253);
		String text = name.toString(Name.TYPE_OF_RFC2253);
		// The CJK value is printed quoted as it is, while é is escaped as its two UTF-8 bytes C3
		// and A9.
		assertEquals("CN=\"\u5c71\u7530 \u592a\u90ce\",O=Caf\\C3\\A9", text);
		assertEquals(name, new Name(text, Name.TYPE_OF_RFC2253));
		// Latin-1 text is stored in a string type that the JDK reads back
		assertEquals("CN=Caf\u00e9", new X500Principal(der(new Name("CN=Caf\u00e9", Name.TYPE_OF_RFC2253))).getName());
	}

	@Test
	void unknownStyleAndMalformedAttributes() {
		// A style value of 3 is rejected both when parsing and when printing.
		assertThrows(NoSuchStyleException.class, () -> new Name("CN=x", 3));
		assertThrows(NoSuchStyleException.class, () -> new Name("CN=x", Name.TYPE_OF_X509_STANDARD).toString(3));
		// an attribute without '=' is dropped
		assertEquals("CN=x", new Name("junk,CN=x", Name.TYPE_OF_RFC2253).toString(Name.TYPE_OF_RFC2253));
		// A lone AttributeTypeAndValue without '=' throws instead of being dropped.
		assertThrows(MalformedFormatException.class, () -> new AttributeTypeAndValue("junk"));
	}

	@Test
	void generalNamesRoundTripThroughText() throws Exception {
		// The leading letter picks the GeneralName form; toString must give the same text back
		// both directly and after a DER round trip.
		String[] texts = { "Eta@example.com", "Dhost.example", "Uhttp://example.com/a", "I10.1.2.3", "XCN=x,O=y" };
		for (String text : texts) {
			GeneralName name = new GeneralName(text);
			assertEquals(text, name.toString());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			name.Store(out);
			GeneralName decoded = new GeneralName();
			decoded.Load(new ByteArrayInputStream(out.toByteArray()));
			assertEquals(text, decoded.toString());
		}
		// Parsed as RFC 2253, the directory name prints in X.509 order, so its two RDNs come back
		// reversed.
		assertEquals("XO=y,CN=x", new GeneralName("XCN=x,O=y", GeneralName.TYPE_OF_RFC2253).toString());
	}
}
