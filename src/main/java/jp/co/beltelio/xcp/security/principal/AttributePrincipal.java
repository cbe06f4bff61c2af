/*
 * Principal that also exposes an attribute map; the constants are key names, such as "userName" or
 * "emailAddress", for values in that map.
 */
package jp.co.beltelio.xcp.security.principal;

import java.security.Principal;
import java.util.Map;

public interface AttributePrincipal extends Principal {
	public static final String USERNAME = "userName";
	public static final String ICCARDID = "icCardId";
	public static final String NETWORK_PASSWORD = "networkPassword";
	public static final String NETWORK_REALM = "networkRealm";
	public static final String REALM_TYPE = "realmType";
	public static final String MAIL = "emailAddress";
	public static final String HOMEDIRECTORY = "homeDirectory";
	public static final String SUBUSERID = "subUserId";
	
	public Map getAttribute();
}
