package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.xcp.debug.VMCommandFactory;

/**
 * Stand-in for the device's host: the one plain-text console that all host input comes from.
 * Each line of the program's standard input is a command: its first word names it, the rest are
 * its arguments. Stand-ins register the commands they serve with {@link #on}; a line whose command
 * is not registered yet waits until it is. Tests pass lines with {@link #execute}.
 */
public final class Console {

	/** What a command does with the rest of its line. */
	public interface Command {
		void run(String args) throws Exception;
	}

	private static final Map commands = new HashMap();
	private static final List pending = new ArrayList();
	private static Thread reader;

	static {
		// The device's debug shell: the words after "debug" go to the VM's debug commands.
		on("debug", args -> {
			String[] words = args.split("\\s+");
			new VMCommandFactory().createCommand(words).execute(words);
		});
	}

	private Console() {
	}

	/**
	 * Registers a command and starts reading standard input if nothing reads it yet.
	 */
	public static void on(String name, Command command) {
		List ready = new ArrayList();
		synchronized (Console.class) {
			commands.put(name, command);
			for (Iterator i = pending.iterator(); i.hasNext();) {
				String line = (String)i.next();
				if (name.equals(word(line))) {
					ready.add(line);
					i.remove();
				}
			}
			if (reader == null) {
				reader = new Thread(Console::readInput, "console");
				reader.setDaemon(true);
				reader.start();
			}
		}
		for (int i = 0; i < ready.size(); i++) {
			execute((String)ready.get(i));
		}
	}

	/**
	 * Runs one console line. An empty line or one starting with '#' does nothing.
	 */
	public static void execute(String line) {
		line = line.trim();
		if (line.length() == 0 || line.startsWith("#")) {
			return;
		}
		String name = word(line);
		Command command;
		synchronized (Console.class) {
			command = (Command)commands.get(name);
			if (command == null) {
				pending.add(line);
				return;
			}
		}
		try {
			command.run(line.substring(name.length()).trim());
		} catch (Exception e) {
			System.out.println("[console] " + name + ": " + e);
		}
	}

	/** Prints one line of what the host is sent. */
	public static void host(String what) {
		System.out.println("[host] " + what);
	}

	private static String word(String line) {
		int end = line.indexOf(' ');
		return end < 0 ? line : line.substring(0, end);
	}

	private static void readInput() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				execute(line);
			}
		} catch (Exception e) {
			System.out.println("[console] " + e);
		}
	}
}
