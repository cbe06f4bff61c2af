package jp.co.beltelio.rfc2630;

import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.Sequence;

/**
 * RFC2630 $12.2.3
 *
 * RC2-CBC parameter
 *      RC2CBCParameter ::= SEQUENCE {
 *        rc2ParameterVersion INTEGER,
 *        iv OCTET STRING }
 *
 *    The rc2ParameterVersion is a encoded value of the effective number
 *    of bits in the RC2 key.  For 40-bit effective keys, 160 is used.
 *    For 64 bit effective keys, 120 is used, and for 128 bit effective
 *    keys, 58 is used.
 *
 *    The iv is the eight octet initialization vector to be used.
 *
 */
public class RC2CBCParameter extends Sequence {

	public int
		rc2ParameterVersion ;

	public OctetString
		iv;

	public static final int VERSION_OF_40BIT = 160;
	public static final int VERSION_OF_64BIT = 120;
	public static final int VERSION_OF_128BIT = 58;

	/**
	 * Only key sizes 40, 64 and 128 map to a version. Any other size encodes 0.
	 */
	public RC2CBCParameter(int keySize, OctetString iv) {
		Require("rc2ParameterVersion", 0, 2);
		// 2 is INTEGER and 4 is OCTET STRING.
		Require("iv", 0, 4);
		switch (keySize) {
			case 40:
				rc2ParameterVersion = VERSION_OF_40BIT;
				break;
			case 64:
				rc2ParameterVersion = VERSION_OF_64BIT;
				break;
			case 128:
				rc2ParameterVersion = VERSION_OF_128BIT;
				break;
			default:
				rc2ParameterVersion = 0;
				break;
		}
		this.iv = iv;
	}

	public RC2CBCParameter() {
		Require("rc2ParameterVersion", 0, 2);
		Require("iv", 0, 4);
		rc2ParameterVersion = 0;
		iv = new OctetString();
	}

}
