/*
 * Chooses the command for a console line by asking each entry of CMDS, in order, whether it
 * matches, so the first match wins. UsageCommand is last and matches anything, so unknown input
 * prints every other command's usage.
 */
package jp.co.beltelio.xcp.debug;

public class VMCommandFactory {

	private static final VMCommand[] CMDS = new VMCommand[] {
		new DumpHeapCommand(),
		new DumpThreadsCommand(),
		new ChangeLogLevelCommand(),
		new RepeatCommand(),
		new DumpFreeMemCommand(),
		new GCCommand(),
		new CllTest(),
		new ListProviderCommand(),
        new DumpPolicyCommand(),
		new DoActionCommand(),
		new UsageCommand()
	};

	public VMCommand createCommand(String[] args) {
		for (int i = 0; i < CMDS.length; i++) {
			if (CMDS[i].matches(args)) {
				return CMDS[i];
			}
		}
		// Unreachable while UsageCommand stays in CMDS.
		throw new AssertionError("never reach here");
	}

	private static class UsageCommand implements VMCommand {
		public void execute(String[] args) {
			System.out.println(usage());
		}
	
		public boolean matches(String[] args) {
			return true;
		}

		public String usage() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < CMDS.length; i++) {
				// Skips itself so the listing shows only real commands.
				if (CMDS[i].getClass().equals(UsageCommand.class))
					continue;
				sb.append(CMDS[i].usage()).append("\n");
			}
			return sb.toString();
		}

	}

}
