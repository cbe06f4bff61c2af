package jp.co.beltelio.xcp.smartcardservice;

/**
 * An object stored on the card.
 */
public interface ObjectHandle {
	/**
	 * Every accessor may throw SmartCardException, so callers must handle card failures even when
	 * only reading the ID.
	 */
	public String getObjectId() throws SmartCardException;

	/**
	 * The label of the object; data objects without one are not listed.
	 */
	public String getName() throws SmartCardException;

	public byte[] getBytes() throws SmartCardException;
}
