/*
 * Tests AuthFacade login and logout, roles and permissions, and actions against two plug-ins.
 * These are launched and activated once in a shared temp directory and all uninstalled after the
 * last test. The login helper uses the reversed user name as the password, the form these tests
 * expect to succeed ("alice" with "ecila"), while "alice" with "alice" fails.
 */
package jp.co.beltelio.xcp.security.authapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.security.Permission;
import java.security.Permissions;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.beltelio.xcp.plugin.api.TestPlugins;
import jp.co.beltelio.xcp.security.NoSuchAlgorithmException;
import jp.co.beltelio.xcp.security.action.ActionException;
import jp.co.beltelio.xcp.security.auth.callback.MapCallbackHandler;
import jp.co.beltelio.xcp.security.auth.core.AuthContext;
import jp.co.beltelio.xcp.security.auth.core.UserHandle;
import jp.co.beltelio.xcp.security.authz.AuthzPolicy;
import jp.co.beltelio.xcp.security.authz.MFAdminPermission;
import jp.co.beltelio.xcp.security.authz.MFServicePermission;
import jp.co.beltelio.xcp.security.principal.Role;
import jp.co.beltelio.xcp.security.principal.SystemAdmin;

/**
 * Logs in through the login configuration, policy and actions of plug-ins installed and activated
 * through XprFacade: "sample" (with its own AuthzPolicy, activated last, so the default type) and
 * "plain" (without one).
 */
class AuthFacadeTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void activate() throws Exception {
		TestPlugins.launch(dir);
		// "plain" is activated first and "sample" second. The two-argument createContext and
		// doActionWithoutAuthContext below then resolve to "sample".
		TestPlugins.activate(TestPlugins.build(dir, "plain", "1", "Hi", false));
		TestPlugins.activate(TestPlugins.build(dir, "sample", "1", "Hello", true));
	}

	@AfterAll
	static void uninstall() throws Exception {
		TestPlugins.uninstallAll();
	}

	private static Map credentials(String user, String password) {
		Map map = new HashMap();
		map.put(MapCallbackHandler.USERNAME, user);
		map.put(MapCallbackHandler.PASSWORD, password);
		return map;
	}

	private static UserHandle login(String type, String user) throws Exception {
		// For example, "admin" gives "nimda". "bob" is a palindrome, which is why
		// credentials("bob", "bob") below also logs in.
		String password = new StringBuilder(user).reverse().toString();
		return AuthFacade.login(AuthFacade.createContext(type, "app", MapCallbackHandler.class.getName(),
				credentials(user, password)));
	}

	@Test
	void loginWithTheRightPasswordGivesTheUserAndLogoutEndsIt() throws Exception {
		// Captured before createContext, so the next assertion proves createContext puts the
		// process-wide configuration back.
		Configuration processWide = Configuration.getConfiguration();
		AuthContext context = AuthFacade.createContext("app", credentials("alice", "ecila"));
		// the process's login configuration is set back afterwards
		assertSame(processWide, Configuration.getConfiguration());
		assertEquals("sample", context.getType());
		UserHandle user = AuthFacade.login(context);
		assertEquals("alice", AuthFacade.getUniqueId(user));
		assertEquals("alice", AuthFacade.getUserAttribute(user).get("USERNAME"));
		AuthFacade.logout(context);
		// The handle obtained before logout is checked, so logout must empty the subject's
		// principals.
		assertTrue(user.getSubject().getPrincipals().isEmpty());
	}

	@Test
	void loginWithTheWrongPasswordFails() throws Exception {
		AuthContext context = AuthFacade.createContext("app", credentials("alice", "alice"));
		// The JAAS failure arrives wrapped as the cause.
		AuthFacadeException e = assertThrows(AuthFacadeException.class, () -> AuthFacade.login(context));
		assertInstanceOf(FailedLoginException.class, e.getCause());
	}

	@Test
	void rolesAndPermissionsComeFromThePluginsPolicyElseTheDefault() throws Exception {
		// An empty type string is accepted, and admin gets the single role "SA".
		UserHandle admin = login("", "admin");
		Role[] roles = AuthFacade.getRoles(admin);
		assertEquals(1, roles.length);
		assertEquals("SA", roles[0].getName());
		// The granted permissions are checked through a Permissions collection, so a grant that
		// implies "config" passes without being equal to it.
		assertTrue(implies(AuthFacade.getPermissions(admin), new MFAdminPermission("config")));

		UserHandle bob = login("sample", "bob");
		assertEquals(0, AuthFacade.getRoles(bob).length);
		Permission[] permissions = AuthFacade.getPermissions(bob);
		// bob gets exactly one permission, with no wider grant.
		assertEquals(List.of(new MFServicePermission("copy", "monochrome")), List.of(permissions));

		AuthzPolicy policy = AuthzPolicy.getAuthzPolicy("sample", null);
		assertTrue(policy.implies(List.of(new SystemAdmin()), new MFAdminPermission("config")));
		assertFalse(policy.implies(List.of(), new MFAdminPermission("config")));
		// With no principals, the sample policy does not grant copy in an action list that
		// includes fullColor.
		assertFalse(policy.implies(List.of(), new MFServicePermission("copy", "monochrome,fullColor")));
		// This NoSuchAlgorithmException is the project's own class, not the java.security one.
		assertThrows(NoSuchAlgorithmException.class, () -> AuthzPolicy.getAuthzPolicy("plain", null));

		// "plain" has no AuthzPolicy: DefaultPolicySpi grants every service in every color.
		Permission[] all = AuthFacade.getPermissions(login("plain", "bob"));
		assertEquals(List.of(new MFServicePermission("*", "*")), List.of(all));
	}

	/**
	 * Permissions groups by permission class and returns true when any added permission implies
	 * the one asked for.
	 */
	private static boolean implies(Permission[] granted, Permission permission) {
		Permissions permissions = new Permissions();
		for (int i = 0; i < granted.length; i++) {
			permissions.add(granted[i]);
		}
		return permissions.implies(permission);
	}

	@Test
	void actionsRunWithAndWithoutAContext() throws Exception {
		AuthContext context = AuthFacade.createContext("plain", "app", MapCallbackHandler.class.getName(),
				credentials("bob", "bob"));
		// The plain context's "greet" answers with "Hi". Without a context, the "Hello" answer
		// comes from the plug-in activated last.
		assertEquals("Hi Bob", AuthFacade.doAction(context, "greet", Map.of("NAME", "Bob")).get("greeting"));
		assertEquals("Hello Bob", AuthFacade.doActionWithoutAuthContext("greet", Map.of("name", "Bob")).get("greeting"));

		AuthFacadeException e = assertThrows(AuthFacadeException.class,
				() -> AuthFacade.doActionWithoutAuthContext("wave", Map.of()));
		// An unknown action name reaches the caller as an ActionException cause with status 404.
		assertEquals(404, ((ActionException) e.getCause()).getStatusCode());
	}
}
