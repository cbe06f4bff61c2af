package jp.co.beltelio.xcp.debug;

/**
 * A command of the VM's debug shell. The shell splits a typed line into words and hands them to
 * {@link VMCommandFactory#createCommand(String[])}; args[0] is the command's name.
 */
public interface VMCommand {

	/**
	 * Runs the command with the typed words, its name included.
	 */
	public void execute(String[] args);

	/**
	 * Whether the typed words name this command with the arguments it needs.
	 */
	public boolean matches(String[] args);

	/**
	 * One line telling how the command is typed and what it does.
	 */
	public String usage();
}
