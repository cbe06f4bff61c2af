/*
 * Holds one attribute type and value pair and converts it to and from the RFC 2253 text form
 * "type=value". Parsing splits at the first '=' and unescapes the value with decode. The value is
 * then wrapped as a DirectoryString, whose choice comes from typeTable, or as a UTF8String when
 * the static switches allow it. toString goes the other way through encode, which either quotes
 * the raw text or escapes it byte by byte in UTF-8. The static switches are shared by all
 * instances, so changing them affects all later parsing and printing.
 */
package jp.co.beltelio.rfc2459;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.X209.UTF8String;
import jp.co.beltelio.X209.X209Object;

public class AttributeTypeAndValue extends Sequence {

	/**
	 * Every constructor calls this first, so the type (universal tag 6) and the untagged ANY value
	 * are registered before the fields are set.
	 */
	private void init() {
		Require("type", 0, 6);
		Require("value");	// ANY
	}

	public AttributeTypeAndValue(int[] id,X209Object obj) {
		init();
		type = new ObjectID(id);
		value = new EncodedObject(obj);
	}

	public AttributeTypeAndValue(int[] id,String string) {
		init();
		type = new ObjectID(id);
		value = new EncodedObject(new DirectoryString(string));
	}

	public AttributeTypeAndValue(ObjectID id,String string) {
		init();
		// Builds a new ObjectID from the given one's arcs, so this object never holds the caller's
		// ObjectID instance.
		type = new ObjectID(id.getArray());
		value = new EncodedObject(new DirectoryString(string));
	}

	public AttributeTypeAndValue(String src) throws MalformedFormatException {
		init();
		String typeString  = null;
		String valueString = null;
		// Only the first '=' splits the text, so later '=' characters stay in the value; for
		// example, "CN=a=b" gives type "CN" and value "a=b", because decode keeps an unescaped '='
		// as it is.
		for(int i=0; i<src.length(); i++) {
			if(src.charAt(i) == '=') {
				typeString  = src.substring(0, i);
				valueString = src.substring(i+1, src.length());
				valueString = decode(valueString);
				break;
			}
		}

		// Input with no '=' leaves typeString null and is rejected here.
		if(typeString == null) {
			throw new MalformedFormatException(src);
		}
		if(valueString == null) {
			throw new MalformedFormatException(src);
		}
		type = new ObjectID(typeString);
		X209Object trueValue = null;

		java.util.Date now = new java.util.Date();
		// DirectoryString is used unless useUTF8 is true and the current time is past
		// UTF8_LIMIT_TIME; with the default useUTF8 of false, the UTF8String branch is never
		// taken.
		if(UTF8_LIMIT_TIME == null || useUTF8 == false || UTF8_LIMIT_TIME.before(now) == false) {
			trueValue = new DirectoryString(valueString);

			// Only the first matching typeTable entry picks the string choice; types not listed
			// keep the DirectoryString as constructed.
			for(int i=0; i<typeTable.length; i++) {
				if(type.equals(typeTable[i].OID)) {
					try {
						((DirectoryString)trueValue).Enable(typeTable[i].Class, typeTable[i].Type);
					} catch (Exception e) {
						// A failed Enable is only printed, and the value is still stored.
						System.out.println("Unsupport choice");
					}
					break;
				}
			}
		} else {
			trueValue = new UTF8String(valueString);
		}

		value = new EncodedObject(trueValue);
	}

	public AttributeTypeAndValue() {
		init();
		type = new ObjectID();
		value = new EncodedObject();
	}

	public ObjectID type;
	public EncodedObject value;


	/**
	 * When true, encode returns text holding any character above 0xFF in double quotes instead of
	 * escaping its UTF-8 bytes.
	 */
	public static boolean useMutibyteCode = true;
	private static TypeAndValue[] typeTable = null;
	static {
		typeTable = new TypeAndValue[4];
		typeTable[0] = new TypeAndValue(ObjectID.EMAIL, 0, 22);
		typeTable[1] = new TypeAndValue(ObjectID.C,     0, 19);
		typeTable[2] = new TypeAndValue(ObjectID.GEN,   0, 19);
		typeTable[3] = new TypeAndValue(ObjectID.DC,    0, 22);
	}

	static Date UTF8_LIMIT_TIME = null;
	public static boolean useUTF8 = false;
	static {
		// The cutoff instant is fixed in GMT, and it only matters once useUTF8 is set to true.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.set(2004, Calendar.FEBRUARY,1, 0,0,0);
		UTF8_LIMIT_TIME = cal.getTime();
	}

	public String toString() {
		return type.toString() + "=" + encode(value.toString());
	}

	// see RFC2253
	private static final String specialChars = ",=+<>#;";

	/**
	 * Example: "a,b" has no character above 0xFF, so its UTF-8 bytes are escaped to "a\,b"; "é"
	 * becomes the bytes C3 A9 and so "\C3\A9".
	 */
	private String encode(String src) {
		boolean quoted = false;

		int length = src.length();
		for (int i=0;i<length;i++)  {
			char code =src.charAt(i);
			if (code > 0xff)  {
				quoted =true;
			}
		}

		// Quoting happens only when some character exceeds 0xFF and useMutibyteCode is true;
		// nothing inside the quotes is escaped.
		if (quoted && useMutibyteCode) {
			return "\""+src+"\"";
		} else {
			// convert UTF8
			byte add[] = UTF8String.StringToUTF8(src);

			String result = "";
			for (int i=0; i<add.length; i++) {
				byte code = add[i];
				// The byte is cast to char, so a negative byte sign-extends to a char above 0xFF;
				// that char matches no special character and falls through to the high-bit check.
				if (specialChars.indexOf((char)code) >= 0 || code == '\\' || code  == '"') {
					result = result + "\\" + (char)code;
				} else if ((code & 0x80) != 0) {
					result = result + "\\" + hexPair((char)code);
				} else {
					result = result + (char)code;
				}
			}
			return result;
		}
	}

	/**
	 * Only the low eight bits are used, so a sign-extended char such as 0xFFC3 still gives "C3".
	 */
	private String hexPair(int code)  {
		String  index ="0123456789ABCDEF";

		int high =(code >>4)&0x0F;
		int low  =(code >>0)&0x0F;
		return ""+index.charAt(high)+index.charAt(low);
	}

	/**
	 * Unescapes the value as UTF-8 bytes into result, with offset as the next write position. Each
	 * branch writes at most one byte per input byte, so result never needs more room than orig.
	 */
	private String decode(String src) {
		byte[] orig = UTF8String.StringToUTF8(src);
		byte[] result = new byte[orig.length];

		int offset = 0;
		for(int i=0; i<orig.length; i++) {
			// Leading spaces and tabs are dropped only while nothing has been written yet, because
			// the decrement cancels the increment at the loop end; for example, "  ab" decodes to
			// "ab".
			if((orig[i] == ' ' || orig[i] == '\t') && offset == 0) {
				// remove left lead space
				offset--;
			} else if(orig[i] == '\\') {
				// A backslash before a special character, a backslash or a quote yields that
				// character; otherwise the next two characters are read as hex, so "\41" gives
				// byte 0x41 ('A').
				if(specialChars.indexOf((char)orig[i+1]) >= 0||
						orig[i+1] == '\\' || orig[i+1] == '"') {
					result[offset] = orig[i+1];
					i++;
				} else {
					result[offset] = (byte)hexChar((char)orig[i+1], (char)orig[i+2]);
					i += 2;
				}
			} else if(orig[i] == '"') {
				// Copies bytes up to the closing quote; the decrement there cancels the shared
				// increment after the loop, so the quote characters themselves are not written.
				for(i=i+1; i<orig.length; i++) {
					if(orig[i] == '"') {
						offset--;
						break;
					}
					result[offset] = orig[i];
					offset++;
				}
			} else {
				result[offset] = orig[i];
			}

			offset++;
		}

		// Only the first offset bytes are turned back into a String.
		return UTF8String.utf8ToString(result, offset);
	}


	private char hexChar(char high, char low) {
		// For example, hexChar('4','1') gives 0x41; the mask keeps the result within one byte.
		return (char)(((hex(high) << 4) | (hex(low) << 0)) & 0xff);
	}

	private char hex(char code) {
		if('0'<=code && code<='9') {
			return (char)(code -'0');
		}
		if('a'<=code && code<='f') {
			return (char)(code -'a' +10);
		}
		if('A'<=code && code<='F') {
			return (char)(code -'A' +10);
		}
		// A non-hex character gives (char)-1, which is 0xFFFF.
		return (char)-1;
	}
}
