package jp.co.beltelio.xcp.main;

import jp.co.beltelio.xcp.concurrent.Future;

/**
 * The Future that MonoThreadExecutor gives for a submitted task; get waits until the executor
 * has set the result or the exception.
 */
public class FutureItem implements Future {
	private Object result;
	private Throwable exception;
	private boolean done = false;

	public FutureItem() {
	}

	/**
	 * A later set or setException overwrites the earlier outcome, and waiting threads are woken.
	 */
	public synchronized void set(Object result) {
		this.result = result;
		this.done = true;
		notifyAll();
	}

	public synchronized void setException(Throwable t) {
		this.exception = t;
		this.done = true;
		notifyAll();
	}

	public synchronized Object get() throws Exception {
		// The loop re-checks done after each wake, which covers spurious wakeups.
		while (!done) {
			wait();
		}
		// Exceptions and Errors are rethrown as they are, and any other Throwable is wrapped in an
		// Exception.
		if (exception instanceof Exception) {
			throw (Exception)exception;
		} else if (exception instanceof Error) {
			throw (Error)exception;
		} else if (exception != null) {
			throw new Exception(exception);
		}
		return result;
	}
}
