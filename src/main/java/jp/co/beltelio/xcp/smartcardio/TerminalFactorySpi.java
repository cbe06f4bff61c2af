package jp.co.beltelio.xcp.smartcardio;

/**
 * The provider side of TerminalFactory; a provider registers the class under
 * "TerminalFactory.<type>" and it is built with the factory's parameter.
 */
public abstract class TerminalFactorySpi {

	protected TerminalFactorySpi() {
	}

	/**
	 * Called on every terminals() call; whether the same object comes back depends on the
	 * subclass.
	 */
	protected abstract CardTerminals engineTerminals();

}
