/*
 * Models the GeneralName CHOICE, whose alternatives all use context-specific class 128. The String
 * constructor reads a one-letter prefix (E, D, X, U or I) to pick the alternative, and the rest of
 * the string becomes its value. toString(format) writes the same prefixes back out. The directory
 * name is encoded through the explicitDirectoryName wrapper, whose target must be directoryName.
 * IP addresses are converted between text and 4- or 16-byte octet strings.
 */
package jp.co.beltelio.rfc2459;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import jp.co.beltelio.X209.Choice;
import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;

/**
 * GeneralName ::= CHOICE {
 *      otherName                       [0]     OtherName,
 *      rfc822Name                      [1]     IA5String,
 *      dNSName                         [2]     IA5String,
 *      x400Address                     [3]     ORAddress,
 *      directoryName                   [4]     Name,
 *      ediPartyName                    [5]     EDIPartyName,
 *      uniformResourceIdentifier       [6]     IA5String,
 *      iPAddress                       [7]     OCTET STRING,
 *      registeredID                    [8]     OBJECT IDENTIFIER }
 *
 * FILE
 *      GeneralName.java
 */

public class GeneralName extends Choice {
	/**
	 * These constants double as the context tag numbers passed to Require and Type; for example,
	 * DNSName 2 selects [2].
	 */
	public static final int OtherName                   = 0;
	public static final int RFC822Name                  = 1;
	public static final int DNSName                     = 2;
	public static final int X400Address                 = 3;
	public static final int DirectoryName               = 4;
	public static final int EDIPartyName                = 5;
	public static final int URI                         = 6;
	public static final int IPAddress                   = 7;
	public static final int RegistoredID                = 8;
	
	/**
	 * Format codes that are passed on unchanged to the Name constructor and to
	 * Name.toString(format).
	 */
	public static final int TYPE_OF_X509_STANDARD                 = 0;
	public static final int TYPE_OF_RFC2253                       = 1;
	public static final int TYPE_OF_SUN_COMPAT                    = 2;

	public String rfc822Name;
	public String dNSName;
	/**
	 * Only this wrapper is registered for tag 4, not directoryName itself. Its target has to refer
	 * to the same Name as directoryName for that Name to be encoded.
	 */
	public Explicit explicitDirectoryName;
	public Name directoryName;

	public EDIPartyName ediPartyName;
	public String uniformResourceIdentifier;
	public OctetString iPAddress;
	public ObjectID registeredID;

	public GeneralName() {
		init();
	}

	public GeneralName(Name name) {
		init();
		try { Class(128);} catch (Exception e) { }
		Type(DirectoryName);

		if (name != null) {
			directoryName = name;
		}
		explicitDirectoryName.target = name;
	}

	public GeneralName(String dn) {
		this(dn, TYPE_OF_X509_STANDARD);
	}

	/**
	 * The first character selects the alternative and the rest is the value; for example, "D"
	 * followed by a host name sets dNSName with type 2. An empty dn throws
	 * StringIndexOutOfBoundsException. Any other first letter leaves class and type as init left
	 * them.
	 */
	public GeneralName(String dn, int type) {
		init();
		char c = dn.charAt(0);
		if (c == 'E') {
			try { Class(128); } catch (Exception e) {}
			Type(RFC822Name);
			rfc822Name = dn.substring(1, dn.length());
		} else if (c == 'D') {
			try { Class(128); } catch (Exception e) {}
			Type(DNSName);
			dNSName = dn.substring(1, dn.length());
		} else if (c == 'X') {
			try { Class(128); } catch (Exception e) {}
			Type(DirectoryName);
			// type picks which string syntax Name uses to parse the distinguished name.
			directoryName = new Name(dn.substring(1, dn.length()), type);
			explicitDirectoryName.target = directoryName;
		} else if (c == 'U') {
			try { Class(128); } catch (Exception e) {}
			Type(URI);
			uniformResourceIdentifier = dn.substring(1, dn.length());
		} else if (c == 'I') {
			try { Class(128); } catch (Exception e) {}
			Type(IPAddress);
			// The text goes through InetAddress.getByName, so a value that is not a literal
			// address may trigger a name lookup.
			iPAddress = stringToIP(dn.substring(1, dn.length()));
		}
	}

	/**
	 * Registers seven of the nine alternatives; otherName and x400Address are not registered.
	 * Every registered field gets a non-null starting value.
	 */
	private void init() {
		Require("rfc822Name", 128, RFC822Name);
		Require("dNSName", 128, DNSName);
		Require("explicitDirectoryName", 128, DirectoryName);
		Require("ediPartyName", 128, EDIPartyName);
		Require("uniformResourceIdentifier", 128, URI);
		Require("iPAddress", 128, IPAddress);
		Require("registeredID", 128, RegistoredID);

		rfc822Name = new String();
		dNSName = new String();
		directoryName = new Name();
		explicitDirectoryName = new Explicit();
		try {
			// The wrapper carries its own class 128 and tag 4, so it writes the explicit [4] tag
			// around the Name.
			explicitDirectoryName.Class(128);
			explicitDirectoryName.Type(DirectoryName);
		} catch (Exception e) {}
		explicitDirectoryName.target = directoryName;

		ediPartyName = new EDIPartyName();
		uniformResourceIdentifier = new String();
		iPAddress = new OctetString();
		registeredID = new ObjectID();
	}

	public String toString() {
		return toString(TYPE_OF_X509_STANDARD);
	}

	/**
	 * For E, D, X, U and I, the output uses the same letter prefixes as the String constructor.
	 * Tags 3, 5 and 8 print as empty strings, and 0 prints as "O:OtherName".
	 */
	public String toString(int format) {
		String str = null;
		int c = Type();

		if (c == OtherName) {
			str = "O:OtherName";
		} else if (c == RFC822Name) {
			str = "E" + rfc822Name;
		} else if (c == DNSName) {
			str = "D" + dNSName;
		} else if (c == X400Address) {
			str = "";
		} else if (c == DirectoryName) {
			str = "X" + directoryName.toString(format);
		} else if (c == EDIPartyName) {
			str = "";
		} else if (c == URI) {
			str = "U" + uniformResourceIdentifier;
		} else if (c == IPAddress) {
			str = "I" + octetStringToString(iPAddress);
		} else if (c == RegistoredID) {
			str = "";
		} else {
			str = "Unknown";
		}

		return str;
	}

	/**
	 * Masking with 0xFF prints a byte such as -56 as 200. Sixteen bytes are read as eight
	 * big-endian 16-bit groups and printed in hex without leading zeros; for example, 0x00 0x0A
	 * prints as "a". Any other length gives null, which toString prints as "Inull".
	 */
	private static String octetStringToString(OctetString v) {
		String r = null;
		byte[] bytes = v.getBytes();
		if (bytes != null) {
			if (bytes.length == 4) {
				r = (bytes[0]&0xFF) + "." +
					(bytes[1]&0xFF) + "." +
					(bytes[2]&0xFF) + "." +
					(bytes[3]&0xFF);
			} else if (bytes.length == 16) {
				r = "";
				for (int i = 0; i < 16; i += 2) {
					int n = ((bytes[i + 0]&0xFF) << 8) +
							((bytes[i + 1]&0xFF) << 0);
					if (i + 2 == 16) {
						r += Integer.toHexString(n);
					} else {
						r += Integer.toHexString(n) + ":";
					}
				}
			}
		}
		return r;
	}
	
	/**
	 * If the name cannot be resolved, this returns four zero bytes instead of throwing.
	 */
	private static OctetString stringToIP(String v) {
		byte[] ba = null;
		try {
			InetAddress address = null;
			address = InetAddress.getByName(v);
			ba = address.getAddress();
		} catch (UnknownHostException uhe) {
			ba = new byte[4];
		}
		return new OctetString(ba);
	}

	// TEST
	public static void main(String[] args) throws Throwable {
		// Needs two path arguments. It writes the wrapper encoding to args[1] and the full
		// GeneralName encoding to args[0].
		GeneralName name = new GeneralName("XC=JP,O=Example Org,CN=CRLDP");
		System.out.println("name = " + name);

		OutputStream stream = null;

		System.out.println("name[" + name.Class() + ":" + name.Type() + "]");
        System.out.println("name.explicitDirectoryName[" + name.explicitDirectoryName.Class() + ":" + name.explicitDirectoryName.Type() + "]");
        System.out.println("name.explicitDirectoryName.target[" + name.explicitDirectoryName.target.Class() + ":" + name.explicitDirectoryName.target.Type() + "]");
		stream = new FileOutputStream(args[1]);
		name.explicitDirectoryName.Store(stream);
		stream.close();

		stream = new FileOutputStream(args[0]);
		name.Store(stream);
		stream.close();

		// Reads back args[1], which holds only the wrapper's encoding, into a fresh GeneralName.
		InputStream input = new FileInputStream(args[1]);
		name = new GeneralName();
		name.Load(input);
		input.close();

		System.out.println("name = " + name);
	}
}
