package jp.co.beltelio.rfc2560;

import java.security.PublicKey;

import jp.co.beltelio.X209.Choice;
import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.rfc2459.Name;

/**
 * RFC2560 $4.2.1
 *
 *   ResponderID ::= CHOICE {
 *      byName               [1] Name,
 *      byKey                [2] KeyHash }
 *
 *   KeyHash ::= OCTET STRING -- SHA-1 hash of responder's public key
 *                            (excluding the tag and length fields)
 *
 * The module uses EXPLICIT tags, so each choice goes through an Explicit wrapper. Both values are
 * always created, so byName can be read whichever is chosen.
 */
public class ResponderID extends Choice {

	public static final int BY_NAME = 1;
	public static final int BY_KEY  = 2;

	public Explicit
		explicitByName ;
	public Name
		byName ;

	public Explicit
		explicitByKey ;
	public OctetString
		byKey ;

	private void init() {
		// The context tags [1] and [2] go on the Explicit wrappers, not on byName and byKey.
		Require("explicitByName", 128, BY_NAME);
		Require("explicitByKey", 128, BY_KEY);

		byName = new Name();
		byKey = new OctetString();
		explicitByName = new Explicit(byName);
		explicitByKey = new Explicit(byKey);
	}

	public ResponderID() { init(); }

	public ResponderID(Name name) {
		init();
		byName = name;
		// The wrapper still holds the Name made in init, so it is pointed at the given one.
		explicitByName.target = name;
		try { Enable(128, BY_NAME); } catch (Exception e) {}
	}

	/**
	 * The key hash is the SHA-1 of the key's subjectPublicKey bits; a key that can not be hashed
	 * leaves an empty hash.
	 */
	public ResponderID(PublicKey key) {
		init();
		try {
			byKey = new OctetString(CertID.keyHash(key));
		} catch (Exception e) {
		}
		// keyHash produced a new OctetString, so the wrapper is re-pointed; if hashing failed it
		// points at the empty one from init.
		explicitByKey.target = byKey;
		try { Enable(128, BY_KEY); } catch (Exception e) {}
	}
}
