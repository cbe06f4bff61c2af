/*
 * Runs a debug console command that hands an action type and key=value arguments to
 * AuthFacade.doActionWithoutAuthContext and prints each entry of the returned map as key:value.
 * The first word must be "doaction" or "da" with a type after it, and any further words are parsed
 * as pairs.
 */
package jp.co.beltelio.xcp.debug;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.beltelio.xcp.security.authapi.AuthFacade;
import jp.co.beltelio.xcp.security.authapi.AuthFacadeException;

public class DoActionCommand implements VMCommand {
	
	/**
	 * Group 1 takes the text before the first '='; group 2 takes either a double-quoted value,
	 * quotes kept, or the rest of the word. For example, a=b gives a and b, and a="x" gives a and
	 * "x".
	 */
	private static final String KV_REGEX = "([^=]*)=(\"[^\"]*\"|[^\"]*)";
	private static final Pattern KV_PATTERN = Pattern.compile(KV_REGEX);
	
	public void execute(String[] args) {
		try {
			Map res = AuthFacade.doActionWithoutAuthContext(args[1], getDoActionArgs(args));
			dumpMap(res);
		} catch (AuthFacadeException afe) {
			afe.getCause().printStackTrace();
		}
	}

	public boolean matches(String[] args) {
		return args.length >= 2 && (args[0].equals("doaction") || args[0].equals("da"));
	}

	private Map getDoActionArgs(String[] args) {
		String[] kvPairs = new String[args.length - 2];
		System.arraycopy(args, 2, kvPairs, 0, args.length - 2);
		Map ret = new HashMap();
		for (int i = 0; i < kvPairs.length; i++) {
			Matcher m = KV_PATTERN.matcher(kvPairs[i]);
			// Words without '=' are skipped, and a repeated key keeps its last value.
			if (m.find())
				ret.put(m.group(1), m.group(2));
		}
		return ret;
	}

	public String usage() {
		return "doaction <type> <key1=val1, key2=val2,...>: execute typed DoAction with args(key=val)";
	}
	
	public static void dumpMap(Map m) {
		Set<Map.Entry> entries = m.entrySet();
		for (Map.Entry entry : entries) {
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			System.out.println("" + key + ":" + value);
		}
	}

}
