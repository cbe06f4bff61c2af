/*
 * Principal holding a name and a read-only attribute map, marked as both an attribute and a
 * unique-ID principal.
 */
package jp.co.beltelio.xcp.security.principal;

import java.util.Collections;
import java.util.Map;

public class BaseAttributePrincipal implements AttributePrincipal, UniqueIDPrincipal {
	
	private final String name;
	private final Map attributes;

	public BaseAttributePrincipal(String name, Map attribute) {
		this.name = name;
		// Later changes to the caller's map still show through this view, and a null map throws
		// NullPointerException.
		this.attributes = Collections.unmodifiableMap(attribute);
	}
	/* (not Javadoc)
	 * @see jp.co.beltelio.xcp.security.principal.AttributePrincipal#getAttribute()
	 */
	public Map getAttribute() {
		return attributes;
	}

	/* (not Javadoc)
	 * @see java.security.Principal#getName()
	 */
	public String getName() {
		return name;
	}
}
