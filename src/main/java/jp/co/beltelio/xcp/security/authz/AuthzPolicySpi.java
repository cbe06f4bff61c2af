/*
 * Base for policy implementations: subclasses must answer implies, and getPermissions defaults to
 * one shared empty Permissions object.
 */
package jp.co.beltelio.xcp.security.authz;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.Collection;

public abstract class AuthzPolicySpi {
	static private final PermissionCollection UNSUPPORTED_EMPTY_COLLECTION =
		new Permissions();

	protected abstract boolean implies(Collection principals, Permission permission);

	protected PermissionCollection getPermissions(Collection principals) {
		return UNSUPPORTED_EMPTY_COLLECTION;
	};
}
