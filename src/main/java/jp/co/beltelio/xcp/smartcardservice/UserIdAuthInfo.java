package jp.co.beltelio.xcp.smartcardservice;

/**
 * A user ID read from the card, with the type of the card setting that read it.
 */
public interface UserIdAuthInfo extends AuthInfo {
	public String getName();

	public String getType();
}
