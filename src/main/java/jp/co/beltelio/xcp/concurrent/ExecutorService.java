package jp.co.beltelio.xcp.concurrent;

/**
 * Runs submitted tasks.
 */
public interface ExecutorService {
	/**
	 * The returned Future's get() waits for this task's result.
	 */
	public Future submit(Callable callable);
}
