package jp.co.beltelio.xcp.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangeLogLevelCommand implements VMCommand {

	/**
	 * matches has checked that there are exactly three words, so args[1] and args[2] always exist.
	 */
	public void execute(String[] args) {
		Level level;
		try {
			// A level name such as FINE, or its number such as 500.
			level = Level.parse(args[2]);
		} catch (IllegalArgumentException e) {
			System.out.println(usage());
			return;
		}
		// getLogger makes the logger if none of that name exists yet, so an unknown name is
		// accepted.
		Logger logger = Logger.getLogger(loggerName(args[1]));
		logger.setLevel(level);
		// Prints the level read back under the typed name, so root shows as "root".
		System.out.println(args[1] + ": " + logger.getLevel());
	}

	/**
	 * "root" names the root logger, whose name is empty and so cannot be typed.
	 */
	static String loggerName(String name) {
		return name.equals("root") ? "" : name;
	}

	public boolean matches(String[] args) {
		return args.length == 3 && args[0].equals("loglevel");
	}

	public String usage() {
		return "loglevel <logger|root> <level>: set a java.util.logging logger's level (SEVERE ... FINEST, ALL, OFF)";
	}
}
