/*
 * Requests a collection and prints the free memory before and after it, with the total heap.
 */
package jp.co.beltelio.xcp.debug;

public class GCCommand implements VMCommand {

	public void execute(String[] args) {
		Runtime rt = Runtime.getRuntime();
		long before = rt.freeMemory();
		// The VM may ignore this request, so the two free figures can match.
		System.gc();
		System.out.println("gc: free " + before + " -> " + rt.freeMemory() + " of total " + rt.totalMemory());
	}

	public boolean matches(String[] args) {
		return args.length == 1 && args[0].equals("gc");
	}

	public String usage() {
		return "gc: run the garbage collector";
	}
}
