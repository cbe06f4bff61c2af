package jp.co.beltelio.crypto.factory;

import javax.crypto.SecretKey;

/**
 *  Simple secret key data
 *  @see javax.crypto.spec.SecretKeySpec
 */
public class RawKey implements SecretKey {
	protected byte[] key = null;

	/**
	 * CTOR - initialize key data
	 *
	 * @param	key		key data
	 */
	public RawKey(byte[] key) {
		// The caller's array is kept as is, so later changes to it show through getEncoded, equals
		// and toString.
		this.key = key;
	}

	/**
	 * Get Algorithm name - It's not specified
	 *
	 * @return	algorithm name
	 */
	public String getAlgorithm() {
		return "Unspecified";
	}

	/**
	 * Get format name
	 *
	 * @return	"RAW" constant value
	 */
	public String getFormat() {
		return "RAW";
	}

	/**
	 * Get key data
	 *
	 * @return	key data
	 */
	public byte[] getEncoded() {
		return key;
	}

	/**
	 * compare key data
	 *
	 * @param	other		target object
	 * @return	true - same data / false - unmatch key data
	 */
	public boolean equals(Object other) {
		if (other instanceof RawKey) {
			// Any exception, such as the other key holding null data, gives false instead of being
			// thrown.
			try {
				byte[] data = ((RawKey)other).getEncoded();
				if (data.length != key.length) {
					return false;
				}
				for (int i = 0; i < data.length; ++i) {
					if (key[i] != data[i]) {
						return false;
					}
				}
				return true;
			}
			catch(Throwable t) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Get hexa decimal string of key data
	 *
	 * @return	hexadecimal string
	 */
	public String toString() {
		String result = "";
		for (int i = 0; i < key.length; ++i) {
			// The "00" prefix and the last two characters give two hex digits per byte, e.g. 0x0a
			// gives "000a", then "0a"; & 0xff maps negative bytes to 0..255.
			String element = "00" + Integer.toHexString(((int)key[i]) & 0xff);
			result += element.substring(element.length() - 2, element.length());
		}
		return result;
	}
}
// Local Variables:
// mode: java
// c-basic-offset: 4
// c-indent-level: 4
// tab-width: 4
// End:
