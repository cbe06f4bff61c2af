/*
 * Prints the permissions that an AuthzPolicy of the type in args[1] grants to principals built
 * from the remaining words. Each word becomes a role principal or a user principal, and the whole
 * list goes to the policy's getPermissions. Each permission is printed as its class name and its
 * name, one per line.
 */
package jp.co.beltelio.xcp.debug;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import jp.co.beltelio.xcp.security.NoSuchAlgorithmException;
import jp.co.beltelio.xcp.security.authz.AuthzPolicy;
import jp.co.beltelio.xcp.security.principal.AccountingAdmin;
import jp.co.beltelio.xcp.security.principal.BaseAttributePrincipal;
import jp.co.beltelio.xcp.security.principal.SystemAdmin;

public class DumpPolicyCommand implements VMCommand {

	public void execute(String[] args) {
		// The principals: SA and AA are the roles, any other word a user of that name.
		List principals = new ArrayList();
		// Words start at index 2, so "dumppolicy X" alone gives an empty principal list;
		// "dumppolicy X SA bob" gives a SystemAdmin and a principal named bob.
		for (int i = 2; i < args.length; i++) {
			if (args[i].equals("SA")) {
				principals.add(new SystemAdmin());
			} else if (args[i].equals("AA")) {
				principals.add(new AccountingAdmin());
			} else {
				principals.add(new BaseAttributePrincipal(args[i], Collections.EMPTY_MAP));
			}
		}
		try {
			AuthzPolicy policy = AuthzPolicy.getAuthzPolicy(args[1], null);
			for (Enumeration e = policy.getPermissions(principals).elements(); e.hasMoreElements();) {
				Permission permission = (Permission)e.nextElement();
				System.out.println(permission.getClass().getName() + " " + permission.getName());
			}
		} catch (NoSuchAlgorithmException e) {
			System.out.println("no AuthzPolicy." + args[1] + " in the security providers");
		}
	}

	public boolean matches(String[] args) {
		return args.length >= 2 && args[0].equals("dumppolicy");
	}

	public String usage() {
		return "dumppolicy <type> [SA|AA|user ...]: print the permissions that AuthzPolicy <type> gives the principals";
	}
}
