/*
 * Runs another debug command n times: args[1] is the count, and the words after it form that
 * command.
 */
package jp.co.beltelio.xcp.debug;

public class RepeatCommand implements VMCommand {

	public void execute(String[] args) {
		int count;
		try {
			count = Integer.parseInt(args[1]);
		} catch (NumberFormatException e) {
			System.out.println(usage());
			return;
		}
		// "repeat 3 gc" gives the command ["gc"], built once and executed three times; a count of
		// 0 or below runs nothing.
		String[] command = new String[args.length - 2];
		System.arraycopy(args, 2, command, 0, command.length);
		VMCommand vmCommand = new VMCommandFactory().createCommand(command);
		for (int i = 0; i < count; i++) {
			vmCommand.execute(command);
		}
	}

	public boolean matches(String[] args) {
		return args.length >= 3 && args[0].equals("repeat");
	}

	public String usage() {
		return "repeat <n> <command> [args...]: run a command n times";
	}
}
