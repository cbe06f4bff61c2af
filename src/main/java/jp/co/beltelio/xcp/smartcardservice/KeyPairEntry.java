package jp.co.beltelio.xcp.smartcardservice;

/**
 * A key pair on the card: its private key, public key and certificate (either of the last two may
 * be null).
 */
public class KeyPairEntry {
	private final PrivateKeyHandle privateKey;
	private final ObjectHandle publicKey;
	private final ObjectHandle certificate;

	/**
	 * Stored as given, with no checks. getPublic and getCertificate may return null.
	 */
	public KeyPairEntry(PrivateKeyHandle privateKey, ObjectHandle publicKey, ObjectHandle certificate) {
		this.privateKey = privateKey;
		this.publicKey = publicKey;
		this.certificate = certificate;
	}

	public PrivateKeyHandle getPrivate() {
		return privateKey;
	}

	public ObjectHandle getPublic() {
		return publicKey;
	}

	public ObjectHandle getCertificate() {
		return certificate;
	}
}
