/*
 * Named permission implied only by another MFAdminPermission with exactly the same name. Wildcard
 * names get no special meaning, and each grant is printed to standard output.
 */
package jp.co.beltelio.xcp.security.authz;

import java.security.BasicPermission;
import java.security.Permission;

public class MFAdminPermission extends BasicPermission {
	private static final long serialVersionUID = -1785640527147187460L;
	public MFAdminPermission(String dummy) {
		super(dummy);
	}

	@Override
	public boolean implies(Permission permission) {
		if(permission instanceof MFAdminPermission && ((MFAdminPermission)permission).getName().equals(this.getName()) ) {
			System.out.println("[Admin]Permit:"+this.getName());
			return true;
		}
		return false;
	}
}
