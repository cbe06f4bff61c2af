/*
 * Field layout of the CMS AuthenticatedData structure. Every component except version is created
 * empty where it is declared, and the constructor registers all nine components in order with
 * their class and tag values.
 */
package jp.co.beltelio.rfc2630;

import jp.co.beltelio.PKCS7.DigestAlgorithmIdentifier;
import jp.co.beltelio.PKCS7.RecipientInfos;
import jp.co.beltelio.X209.Sequence;

public class AuthenticatedData extends Sequence {

	public int
		version;

	public OriginatorInfo
		originatorInfo = new OriginatorInfo();

	public RecipientInfos
		recipientInfos = new RecipientInfos();

	public MessageAuthenticationCodeAlgorithm
		macAlgorithm = new MessageAuthenticationCodeAlgorithm();

	public DigestAlgorithmIdentifier
		digestAlgorithm = new DigestAlgorithmIdentifier();

	public ContentInfo
		encapContentInfo = new ContentInfo();

	public AuthAttributes
		authenticatedAttributes = new AuthAttributes();

	public byte[]
		mac = new byte[0];

	public UnauthAttributes
		unauthenticatedAttributes = new UnauthAttributes();

	public AuthenticatedData() {
		// Tags 2, 16 and 4 are the universal INTEGER, SEQUENCE and OCTET STRING tags, matching
		// version, the sequence-tagged fields and mac, while class 128 marks the optional
		// context-specific [0] to [3] parts.
		Require("version", 0, 2);
		Optional("originatorInfo", 128, 0);
		Require("recipientInfos", 0, 16);
		Require("macAlgorithm", 0, 16);
		Optional("digestAlgorithm", 128, 1);
		Require("encapContentInfo", 0, 16);
		Optional("authenticatedAttributes", 128, 2);
		Require("mac", 0, 4);
		Optional("unauthenticatedAttributes", 128, 3);
	}

}
