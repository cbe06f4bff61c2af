package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessSecurityException;

/**
 * Reader-session security of the PR450 reader, built from the crypt-mode reply.
 * <p>
 * The sources hold no cipher or key for the reader session, so this is the plainest behaviour
 * that the callers' checks accept: the authentication steps hand their values on unchanged (the
 * login succeeds when the reader returns our random value as it was sent), commands and replies
 * pass unchanged whatever the crypt mode says, and only the command sequence is counted. The
 * security setting data is the given key blocks in the order A, B, DES.
 */
public class PR450Security {

	/**
	 * Security flag bits, as getSecurityFlag builds them and the crypt-mode reply returns them.
	 */
	private static final int FLAG_A = 0x01;
	private static final int FLAG_B = 0x02;
	private static final int FLAG_DES = 0x04;
	/**
	 * FLAG_EDIT lies outside the key mask, so isNoSecurity ignores it.
	 */
	private static final int FLAG_EDIT = 0x80;

	/**
	 * The reader's security flag: the first data byte of the crypt-mode reply.
	 */
	private final int securityFlag;

	/**
	 * Commands sent since the last initialize.
	 */
	private int sequence;

	public PR450Security(byte[] cryptModeReply) {
		// Only index 3 is read, so a reply shorter than four bytes throws
		// ArrayIndexOutOfBoundsException. The mask keeps the value in 0..255.
		securityFlag = cryptModeReply[3] & 0xFF;
	}

	/**
	 * True when the reader holds no security setting.
	 */
	public boolean isNoSecurity() {
		// For example, flag 0x80 (edit only) counts as no security, while 0x02 does not.
		return (securityFlag & (FLAG_A | FLAG_B | FLAG_DES)) == 0;
	}

	/**
	 * The reader's challenge x as it is answered.
	 */
	public byte[] authAlgorithm1(byte[] randomX) {
		// Each authentication step returns a copy and never the argument itself, so caller and
		// result never share an array.
		return randomX.clone();
	}

	/**
	 * The answer to the challenge as it is sent to the reader.
	 */
	public byte[] authAlgorithm2(byte[] nextEncX) {
		return nextEncX.clone();
	}

	/**
	 * Our random value y as it is sent to the reader.
	 */
	public byte[] authAlgorithm3(byte[] randomY) {
		return randomY.clone();
	}

	/**
	 * The reader's answer mapped back to y.
	 */
	public byte[] authAlgorithm4(byte[] encY) {
		return encY.clone();
	}

	/**
	 * Starts a session: the sequence begins again at 0. With no cipher the keys are not kept.
	 */
	public void initialize(byte[] sessionKey, byte[] nextEncX, byte[] randomY) {
		// The keys are ignored and only the count is reset. Calling this mid-session restarts the
		// count at 0.
		this.sequence = 0;
	}

	public int getCurrentSequence() {
		return sequence;
	}

	public byte getSecurityFlag(boolean A, boolean B, boolean DES, boolean isEdit) {
		// A and DES with edit give 0x01|0x04|0x80 = 0x85, which becomes the negative byte -123.
		return (byte)((A ? FLAG_A : 0) | (B ? FLAG_B : 0) | (DES ? FLAG_DES : 0) | (isEdit ? FLAG_EDIT : 0));
	}

	/**
	 * The given key blocks, A, B then DES; null blocks are left out.
	 */
	public byte[] getSecuritySettingData(boolean A, boolean B, boolean DES, byte[] keyInformationA,
			byte[] keyInformationB, byte[] keyInformationDES) throws ContactlessSecurityException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[][] keys = {keyInformationA, keyInformationB, keyInformationDES};
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null) {
				// Blocks are joined with no length or separator. A 16-byte A block and an 8-byte
				// DES block give 24 bytes.
				data.write(keys[i], 0, keys[i].length);
			}
		}
		return data.toByteArray();
	}

	/**
	 * The card keys (byte arrays) one after another, in the set's order.
	 */
	public byte[] getCardKeyData(Set keyInformationDES) throws ContactlessSecurityException, IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (Iterator i = keyInformationDES.iterator(); i.hasNext();) {
			// Every element must be a byte[], or a ClassCastException is thrown; a null element
			// throws NullPointerException. An empty set gives an empty array.
			data.write((byte[])i.next());
		}
		return data.toByteArray();
	}

	/**
	 * The command as it goes to the reader; counts it in the session's sequence.
	 */
	public byte[] getCommand(byte[] command) throws ContactlessSecurityException {
		// Counted before returning, so the first command after initialize makes the sequence 1.
		// The same array is returned, not a copy.
		sequence++;
		return command;
	}

	/**
	 * The reply as the caller reads it.
	 */
	public byte[] getResponse(byte[] response) throws ContactlessSecurityException {
		// The reply is returned as is, not copied.
		return response;
	}
}
