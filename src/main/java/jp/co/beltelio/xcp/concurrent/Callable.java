package jp.co.beltelio.xcp.concurrent;

/**
 * A task that returns a result and may throw an exception.
 */
public interface Callable {
	/**
	 * The result is what Future.get() returns, and what this throws is rethrown there.
	 */
	public Object call() throws Exception;
}
