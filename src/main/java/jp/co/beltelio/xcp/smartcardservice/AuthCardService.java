package jp.co.beltelio.xcp.smartcardservice;

/**
 * A service that reads the authentication information of the card.
 */
public interface AuthCardService extends SmartCardService {
	/**
	 * Elements are typed only as AuthInfo; its sub-interfaces tell the kinds apart.
	 */
	public AuthInfo[] getAuthInfos() throws SmartCardException;
}
