/*
 * Writes a heap dump through the HotSpot diagnostic bean, to the file in args[1], with an optional
 * "all" as args[2]; each failure is printed, not thrown.
 */
package jp.co.beltelio.xcp.debug;

import java.lang.management.ManagementFactory;

import com.sun.management.HotSpotDiagnosticMXBean;

public class DumpHeapCommand implements VMCommand {

	public void execute(String[] args) {
		HotSpotDiagnosticMXBean bean;
		try {
			bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
		} catch (LinkageError e) {
			bean = null;
		}
		if (bean == null) {
			System.out.println("dumpheap: this VM offers no heap dump");
			return;
		}
		try {
			// Only the objects still reachable, unless "all" is given.
			bean.dumpHeap(args[1], args.length < 3 || !args[2].equals("all"));
			System.out.println("dumpheap: " + args[1]);
		} catch (Exception e) {
			System.out.println("dumpheap: " + e.getMessage());
			System.out.println(usage());
		}
	}

	public boolean matches(String[] args) {
		return (args.length == 2 || args.length == 3) && args[0].equals("dumpheap");
	}

	public String usage() {
		return "dumpheap <file.hprof> [all]: write a heap dump (live objects, or all of them) to a new file";
	}
}
