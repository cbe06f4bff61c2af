package jp.co.beltelio.crypto.mac;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Security;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

import jp.co.beltelio.security.SecurityProvider;

class MacTest {
	/**
	 * This is 23 bytes; it is fed below in two calls of 5 and 18 bytes.
	 */
	static final byte[] DATA = "message to authenticate".getBytes();

	/**
	 * HMAC of the JDK (MD5, SHA1) or, where the JDK has none, of bcprov (MD4). MD2 is left out:
	 * crypto.mac.Mac pads every key to 64 bytes, while RFC 2104 HMAC-MD2 uses MD2's 16-byte block.
	 */
	static byte[] reference(String digest, byte[] key) throws Exception {
		// Only MD5 and SHA1 go to the JDK; any other name, MD4 here, goes to bcprov.
		if (digest.equals("MD5") || digest.equals("SHA1")) {
			javax.crypto.Mac jdk = javax.crypto.Mac.getInstance("Hmac" + digest, "SunJCE");
			jdk.init(new SecretKeySpec(key, "Hmac" + digest));
			return jdk.doFinal(DATA);
		}
		HMac bc = new HMac(new MD4Digest());
		bc.init(new KeyParameter(key));
		bc.update(DATA, 0, DATA.length);
		byte[] out = new byte[bc.getMacSize()];
		bc.doFinal(out, 0);
		return out;
	}

	@Test
	void hmacMatchesTheReference() throws Exception {
		// getInstance below takes this instance directly, so its place in the provider list does
		// not matter.
		SecurityProvider provider = new SecurityProvider();
		Security.addProvider(provider);
		for (String digest : new String[] { "MD4", "MD5", "SHA1" }) {
			// a short key, and one longer than the 64-byte block (hashed first)
			for (int len : new int[] { 16, 100 }) {
				byte[] key = new byte[len];
				for (int i = 0; i < len; i++) key[i] = (byte)(i * 7 + 3);
				javax.crypto.Mac mac = javax.crypto.Mac.getInstance("Hmac" + digest, provider);
				// This provider's HMAC takes a key of algorithm "RAW".
				mac.init(new SecretKeySpec(key, "RAW"));
				mac.update(DATA, 0, 5);
				// Split updates must give the same MAC as the reference's single update.
				mac.update(DATA, 5, DATA.length - 5);
				assertArrayEquals(reference(digest, key), mac.doFinal(), digest + " key " + len);
			}
		}
	}
}
