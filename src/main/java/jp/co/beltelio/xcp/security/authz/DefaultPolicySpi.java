/*
 * Policy that grants every MFServicePermission to any principals. Both methods answer from one
 * shared collection holding a wildcard service and colour permission, and they ignore the
 * principals.
 */
package jp.co.beltelio.xcp.security.authz;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.Collection;

public class DefaultPolicySpi extends AuthzPolicySpi {
	private static final PermissionCollection DEFAULT_PERMISSION;

	static {
		DEFAULT_PERMISSION = new Permissions();
		// The "*" service and "*" colour make this single entry imply any service with any
		// colours.
		DEFAULT_PERMISSION.add(new MFServicePermission("*", "*"));
	}

	/**
	 * The params object is accepted and ignored.
	 */
	public DefaultPolicySpi(Object params) {
	}

	/* (not Javadoc)
	 * @see jp.co.beltelio.xcp.security.authz.AuthzPolicySpi#getPermissions(java.util.Collection)
	 */
	@Override
	protected PermissionCollection getPermissions(Collection principals) {
		return DEFAULT_PERMISSION;
	}

	/* (not Javadoc)
	 * @see jp.co.beltelio.xcp.security.authz.AuthzPolicySpi#implies(java.util.Collection, java.security.Permission)
	 */
	@Override
	protected boolean implies(Collection principals, Permission permission) {
		// The result depends only on the permission, never on the principals.
		return DEFAULT_PERMISSION.implies(permission);
	}
}
