/*
 * Adapts an AuthzPolicySpi to the AuthzPolicy API by passing both queries straight to it. It also
 * records the provider and algorithm name that the factory in AuthzPolicy used to create it.
 */
package jp.co.beltelio.xcp.security.authz;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Provider;
import java.util.Collection;

public class AuthzPolicyProxy extends AuthzPolicy {
	private final AuthzPolicySpi spi;
    private final Provider p;
    private final String type;


	/**
	 * No argument is checked; the AuthzPolicy factory rejects a null provider before it gets here.
	 */
	public AuthzPolicyProxy(AuthzPolicySpi spi, Provider p, String type) {
		this.spi = spi;
		this.p = p;
		this.type = type;
	}

	@Override
	public PermissionCollection getPermissions(Collection principals) {
		return this.spi.getPermissions(principals);
	}

	@Override
	public boolean implies(Collection principals, Permission permission) {
		return this.spi.implies(principals, permission);
	}

    /**
     * Returns the SPI implementation for this AuthzPolicyProxy.
     */
	AuthzPolicySpi getSpi() {
		return spi;
	}

    /**
     * Returns the provider of this AuthzPolicyProxy.
     */
	public Provider getProvider() {
		return p;
	}

    /**
     * Returns the type of this AuthzPolicyProxy.
     */
	public String getType() {
		return type;
	}

}
