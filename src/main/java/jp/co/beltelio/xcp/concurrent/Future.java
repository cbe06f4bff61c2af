package jp.co.beltelio.xcp.concurrent;

/**
 * The result of a task submitted to an ExecutorService.
 */
public interface Future {
	/**
	 * Waits until the task is done, then returns its result or throws what it threw.
	 */
	public Object get() throws Exception;
}
