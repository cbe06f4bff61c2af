package jp.co.beltelio.xcp.debug;

import jp.co.beltelio.xcp.security.authapi.AuthFacade;

public class DumpFreeMemCommand implements VMCommand {

	public void execute(String[] args) {
		// Prints the time, total, max and free memory, and the lowest free memory seen so far.
		AuthFacade.showMemoryDetails();
	}

	/**
	 * Takes no arguments, so a line with more words does not match.
	 */
	public boolean matches(String[] args) {
		return args.length == 1 && args[0].equals("freemem");
	}

	public String usage() {
		return "freemem: print free / total memory and the lowest free memory seen";
	}
}
