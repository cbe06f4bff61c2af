/*
 * Creates AuthzPolicy objects by algorithm name through the java.security provider registry. Each
 * public getAuthzPolicy overload first runs the permission check, then finds a provider whose
 * service lookup for type "AuthzPolicy" and the given algorithm is non-null. It builds the policy
 * from that service with params and wraps it in an AuthzPolicyProxy, so callers only see the
 * abstract implies/getPermissions API.
 */
package jp.co.beltelio.xcp.security.authz;

import java.security.AccessController;
import java.security.NoSuchProviderException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Provider;
import java.security.Security;
import java.security.SecurityPermission;
import java.util.Collection;

import jp.co.beltelio.xcp.java.security.Provider.Service;
import jp.co.beltelio.xcp.security.NoSuchAlgorithmException;

/**
 * This Class is generall AuthzPolicy Class
 */
public abstract class AuthzPolicy {
	/**
	 * Service type passed to the provider lookup; a provider must offer its policy under this type
	 * to be found.
	 */
	static public final String TYPE = "AuthzPolicy";
	/**
	 * Runs only when a SecurityManager is installed and needs SecurityPermission
	 * "createAuthzPolicy." plus the algorithm, e.g. "createAuthzPolicy.Foo" for algorithm "Foo".
	 */
	private static void checkPermission(String type) {
		SecurityManager sm = System.getSecurityManager();
		if( sm != null ) {
			AccessController.checkPermission(new SecurityPermission("createAuthzPolicy." + type));
		}
	}

	public static AuthzPolicy getAuthzPolicy(String authz_algorithm, Object params)
	throws NoSuchAlgorithmException {
		checkPermission(authz_algorithm);
		// Providers are tried in the order Security.getProviders returns them, and the first
		// non-null service wins.
		Provider[] provs = Security.getProviders();
		for( int i = 0; i < provs.length; i++ ) {
			Provider prov = provs[i];
			Service service = Service.newInstance(prov, TYPE, authz_algorithm);
			if( service != null )
				return newInstance(service, authz_algorithm, params, prov);
		}
		// Reached when no installed provider offers the algorithm, including when the provider
		// list is empty.
		throw new NoSuchAlgorithmException(authz_algorithm);
	}

	public static AuthzPolicy getAuthzPolicy(String authz_algorithm, Object params,
									Provider prov)
	throws NoSuchAlgorithmException {
		checkPermission(authz_algorithm);
		// The null check comes after the permission check, so a caller without the permission gets
		// the security exception first.
		if( prov == null )
			throw new IllegalArgumentException();
		Service service = Service.newInstance(prov, TYPE, authz_algorithm);
		if( service != null )
			return newInstance(service, authz_algorithm, params, prov);
		else
			throw new NoSuchAlgorithmException(authz_algorithm);
	}

	public static AuthzPolicy getAuthzPolicy(String authz_algorithm, Object params,
									String prov_name)
	throws NoSuchAlgorithmException, NoSuchProviderException {
		checkPermission(authz_algorithm);
		// A null or empty name is an argument error, while a name that isn't registered gives
		// NoSuchProviderException.
		if( prov_name == null || prov_name.length() == 0 )
			throw new IllegalArgumentException();
		Provider prov = Security.getProvider(prov_name);
		if( prov == null )
			throw new NoSuchProviderException(prov_name + " not found");
		// Delegating to the Provider overload runs the permission check a second time on this
		// path.
		return getAuthzPolicy(authz_algorithm, params, prov);
	}

	private static AuthzPolicy newInstance(Service service,
									String type, Object params,
									Provider prov)
	throws NoSuchAlgorithmException {
		// The service's object must be an AuthzPolicySpi, or the cast throws ClassCastException;
		// the algorithm name becomes the proxy's type.
		AuthzPolicy policy = new AuthzPolicyProxy((AuthzPolicySpi)service.newInstance(params), prov, type);
		return policy;
	}

	public abstract boolean implies(Collection principals, Permission permission);

	/**
	 * Permissionの集合を返します。
	 * 集合に含まれる権限は暗黙的に付与されているものとみなされます。
	 * 
	 * @param principals
	 * @return
	 */
	public abstract PermissionCollection getPermissions(Collection principals);
}
