/*
 * Base for one card-type preference, holding a type name and priority for ranking and a card set
 * later by the caller. Subclasses decide whether a card matches and build its auth info. The
 * helpers turn raw card bytes into ID strings: uppercase hex for IDm and binary IDs, and checked
 * ASCII for text IDs.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.io.UnsupportedEncodingException;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardservice.contactless.CardPropertyAuthInfo;

public abstract class CardPreference implements CardPriorityInfo {
	private final String cardType;
	private final int priority;
	/**
	 * Null until setContactlessCard is called; the constructor doesn't set it.
	 */
	protected ContactlessCard card;
	
	public CardPreference(String cardType, int priority) {
		this.cardType = cardType;
		this.priority = priority;
	}

	/**
	 * @return cardType
	 */
	public String getType() {
		return cardType;
	}

	/**
	 * @return priority
	 */
	public int getPriority() {
		return priority;
	}
	
	public abstract boolean isMatched(ContactlessCard card)
									throws JNIUSBException, ContactlessCardException,
											ContactlessReaderException, ContactlessSecurityException;

	public void setContactlessCard(ContactlessCard card) {
		this.card = card;
	}
	
	public ContactlessCard getContactlessCard() {
		return card;
	}
	
	public abstract CardPropertyAuthInfo getCardPropertyInfo()
	throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException, ContactlessCardException;
	public abstract String toString();

	/**
	 * Each byte becomes two uppercase hex digits, e.g. {0x01, (byte)0xAF} gives "01AF"; all bytes
	 * are used, and an empty array gives "".
	 */
	protected String createIDmString(byte[] idm) throws ContactlessCardException {
		String idmStr = "";
		for( int i=0; i<idm.length;  i++){
			// Masking with 0xF0 before the shift keeps a negative byte from sign-extending into
			// extra digits.
			idmStr = idmStr + Integer.toHexString(((idm[i]&0x00F0)>>4)).toUpperCase();
			idmStr = idmStr + Integer.toHexString(idm[i]&0x000F).toUpperCase();
		}
		return idmStr;
	}
	
	protected String createASCIIUserIDString(byte[] userIdBuf) throws ContactlessCardException{
		return createASCIIUserIDString(userIdBuf, (byte) 0x00);
	}
	/**
	 * Stops at the first term byte, e.g. {0x41, 0x42, 0x00, 0x43} with term 0x00 gives "AB".
	 */
	protected String createASCIIUserIDString(byte[] userIdBuf, byte term) throws ContactlessCardException{
		String ret = "";
		for(int i=0; i<userIdBuf.length; i++ ){
			// The term test comes first, so a terminator ends the string even though 0x00 would be
			// rejected as a character.
			if(userIdBuf[i]==term)
				break;
			else {
				// One bad byte rejects the whole ID rather than being skipped.
				if (isProhibitedChar(userIdBuf[i]))
					throw new ContactlessCardException("UserID has Invalid Charactor");
				else {
					byte[] ch = new byte[1];
					ch[0] = userIdBuf[i];
					try {
						ret = ret + new String(ch,"US-ASCII");
					} catch (UnsupportedEncodingException e) {		
						//US-ASCIIは有効なCharset
						throw new ContactlessCardException("UserID has Invalid Charactor", e);
					}
				}
			}
		}
		return ret;
	}
	protected String createBinaryUserIDString(byte[] userIdBuf) throws ContactlessCardException{
		return createBinaryUserIDString(userIdBuf, (byte) 0x00);
	}
	/**
	 * Same hex form as createIDmString but stops at term, so with the default 0x00 the bytes
	 * {0x12, 0x00, 0x34} give only "12".
	 */
	protected String createBinaryUserIDString(byte[] userIdBuf, byte term)
	throws ContactlessCardException{
		String ret = "";
		for(int i=0; i<userIdBuf.length; i++ ){
			if(userIdBuf[i]==term)
				break;
			ret = ret + Integer.toHexString(((userIdBuf[i]&0x00F0)>>4)).toUpperCase();
			ret = ret + Integer.toHexString((userIdBuf[i]&0x000F)).toUpperCase();
		}
		return ret;
	}
	
	private boolean isProhibitedChar(byte code) {
		// The 0xff mask maps negative bytes to 128 to 255, which the next test rejects.
		char b = (char)(code&0x00ff);
		// Only printable ASCII 0x20 to 0x7E passes, minus the listed punctuation, e.g. 'A' (0x41)
		// is allowed and ';' (0x3B) is not.
		if ( b>0x7f || b<0x01 )
			return true;

		//"	+	;	<	>	?	[	]	`	{	|	}	Delete
		if ( b<0x20
				|| b==0x22 || b==0x2B || b==0x3B || b==0x3C || b==0x3E || b==0x3F
				|| b==0x5B || b==0x5D || b==0x60 || b==0x7B || b==0x7C || b==0x7D || b==0x7F )
			return true;

		return false;
	}
}
