/*
 * Lists the installed security providers in preference order, each with its name, version and
 * info, followed by one indented line per service giving type.algorithm and the implementing
 * class.
 */
package jp.co.beltelio.xcp.debug;

import java.security.Provider;
import java.security.Security;
import java.util.Iterator;

public class ListProviderCommand implements VMCommand {

	public void execute(String[] args) {
		// Index 0 is the most preferred provider, printed as 1.
		Provider[] providers = Security.getProviders();
		for (int i = 0; i < providers.length; i++) {
			System.out.println((i + 1) + ": " + providers[i].getName() + " " + providers[i].getVersionStr()
					+ " (" + providers[i].getInfo() + ")");
			for (Iterator it = providers[i].getServices().iterator(); it.hasNext();) {
				Provider.Service service = (Provider.Service)it.next();
				System.out.println("\t" + service.getType() + "." + service.getAlgorithm() + " = "
						+ service.getClassName());
			}
		}
	}

	public boolean matches(String[] args) {
		return args.length == 1 && args[0].equals("listprovider");
	}

	public String usage() {
		return "listprovider: print the security providers in order, with their services";
	}
}
