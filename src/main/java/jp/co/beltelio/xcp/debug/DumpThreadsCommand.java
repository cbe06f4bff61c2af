/*
 * Prints a stack dump of every live thread: a header line with name, state, daemon flag and
 * priority, then one "at" line per frame.
 */
package jp.co.beltelio.xcp.debug;

import java.util.Iterator;
import java.util.Map;

public class DumpThreadsCommand implements VMCommand {

	public void execute(String[] args) {
		// One snapshot; thread order follows the map, and a thread without frames prints only its
		// header.
		Map traces = Thread.getAllStackTraces();
		for (Iterator it = traces.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			Thread thread = (Thread)entry.getKey();
			StackTraceElement[] trace = (StackTraceElement[])entry.getValue();
			System.out.println("\"" + thread.getName() + "\" " + thread.getState()
					+ (thread.isDaemon() ? " daemon" : "") + " prio=" + thread.getPriority());
			for (int i = 0; i < trace.length; i++) {
				System.out.println("\tat " + trace[i]);
			}
		}
	}

	public boolean matches(String[] args) {
		return args.length == 1 && args[0].equals("dumpthreads");
	}

	public String usage() {
		return "dumpthreads: print every thread's stack";
	}
}
