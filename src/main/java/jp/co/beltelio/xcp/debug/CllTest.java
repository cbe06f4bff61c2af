package jp.co.beltelio.xcp.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Nothing but its name and its place in VMCommandFactory shows this command's purpose. It is read
 * as a test of ChangeLogLevel ("cll"): it logs one record at each standard level to a logger, so
 * that one sees which levels pass after "loglevel" changed them.
 */
public class CllTest implements VMCommand {

	/**
	 * Most to least severe. A record passes the logger only if its level is at least the logger's
	 * effective level, and each handler filters again.
	 */
	private static final Level[] LEVELS = {
		Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST
	};

	public void execute(String[] args) {
		// Same name rule as loglevel, so "root" reaches the root logger.
		Logger logger = Logger.getLogger(ChangeLogLevelCommand.loggerName(args[1]));
		for (int i = 0; i < LEVELS.length; i++) {
			logger.log(LEVELS[i], "clltest " + LEVELS[i].getName());
		}
	}

	public boolean matches(String[] args) {
		return args.length == 2 && args[0].equals("clltest");
	}

	public String usage() {
		return "clltest <logger|root>: log one record at each level, SEVERE to FINEST";
	}
}
