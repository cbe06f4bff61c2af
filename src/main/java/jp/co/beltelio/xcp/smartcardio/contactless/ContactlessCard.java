/*
 * Base Card for contactless cards, keeping a version, a command object and named identifiers.
 * Exclusive access, channels and control commands throw UnsupportedOperationException. getATR
 * gives an empty ATR, and disconnect only drops the command.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.xcp.smartcardio.ATR;
import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardChannel;
import jp.co.beltelio.xcp.smartcardio.CardException;

public abstract class ContactlessCard extends Card {
	protected static final String PROTOCOL_FELICA = "Felica";
	protected static final String PROTOCOL_TYPEA = "Type A";
	protected static final String PROTOCOL_TYPEB = "Type B";
	/**
	 * Set through setCardCommand and cleared to null by disconnect.
	 */
	protected ContactlessCardCommand command;

	/**
	 * The public constructor fixes version 1; subclasses choose another through the protected one.
	 */
	private final int cardVersion;
	/**
	 * Setting a name that is already present replaces its value, and getIdentifier returns null
	 * for a name never set.
	 */
	private Map identifier = new HashMap();

	public ContactlessCard(){
		this.cardVersion = 1;
	}

	protected ContactlessCard(int version){
		this.cardVersion = version;
	}
	
	public int getCardVersion(){
		return cardVersion;
	}
	
	public void setCardCommand(ContactlessCardCommand command){
		this.command = command;
	}

	public void setIdentifier(String idName, Object value){
		identifier.put(idName, value);
	}
	public Object getIdentifier(String idName){
		return identifier.get(idName);
	}
	public void removeIdentifier(String idName){
		identifier.remove(idName);
	}

	public abstract String getUniqueID();

	@Override
	public void beginExclusive() throws CardException {
		throw new UnsupportedOperationException(
				"Unsupported operation on Contactless: ContactlessCard#beginExclusive()");
	}

	@Override
	public void disconnect(boolean arg0) throws CardException {
		// The argument is ignored and nothing is thrown; the card only loses its command object.
		command = null;
	}

	@Override
	public void endExclusive() throws CardException {
		throw new UnsupportedOperationException(
				"Unsupported operation on Contactless: ContactlessCard#endExclusive()");
	}

	@Override
	public ATR getATR() {
		// A new empty ATR is built on each call.
		return new ATR(new byte[0]);
	}

	@Override
	public CardChannel getBasicChannel() {
		throw new UnsupportedOperationException(
				"Unsupported operation on Contactless: ContactlessCard#getBasicChannel()");
	}

	@Override
	public abstract String getProtocol();

	@Override
	public CardChannel openLogicalChannel() throws CardException {
		throw new UnsupportedOperationException(
				"Unsupported operation on Contactless: ContactlessCard#openLogicalChannel()");
	}

	@Override
	public byte[] transmitControlCommand(int cmd, byte[] command)
			throws CardException {
		throw new UnsupportedOperationException(
				"Unsupported operation on Contactless: ContactlessCard#transmitControlCommand()");
	}

}
