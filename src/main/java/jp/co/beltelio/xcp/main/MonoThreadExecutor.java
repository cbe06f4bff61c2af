/*
 * Runs callables on one owning thread. A submit from the owner executes the callable immediately
 * and returns a completed FutureItem. A submit from any other thread instead stores the item and
 * its callable under the executor's lock and wakes the loop. run, executed by the owner, takes
 * items first in, first out. It stores each result or exception in the item and then notifies
 * threads waiting on that item.
 */
package jp.co.beltelio.xcp.main;

import ceej.lang.VMSupport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import jp.co.beltelio.xcp.concurrent.Callable;
import jp.co.beltelio.xcp.concurrent.ExecutorService;
import jp.co.beltelio.xcp.concurrent.Future;

public class MonoThreadExecutor implements ExecutorService, Runnable {
	/**
	 * queue keeps the submission order, and futures maps each queued item to its callable. Both
	 * are guarded by this executor's monitor.
	 */
	private Queue queue = new LinkedList();
	private Map futures = new HashMap();
	private static final int TIMEOUT = 3000;
	
	private Thread self;
	
	/**
	 * With no owning thread, every submit is queued.
	 */
	public MonoThreadExecutor() {
		this(null);
	}
	
	public MonoThreadExecutor(Thread self) {
		this.self = self;
	}

	public Future submit(Callable callable) {
		if (self != null && Thread.currentThread().equals(self)) {
			final FutureItem item = new FutureItem();
			try {
				item.set(callable.call());
			} catch(Throwable t) {
				handleError(t);
				item.setException(t);
			}
			System.out.println("Mono -- executed self");
			
			return item;
		}	
	
		final FutureItem item = new FutureItem();

		synchronized(this) {
			futures.put(item, callable);

			queue.add(item);

			notify();
		}
		System.out.println("Mono -- Notify");
		return item;
	}

	public synchronized void run() {
		while(true) {
			if (queue.isEmpty()) {
				try {
					// Waiting releases the lock so other threads can enqueue. The loop wakes on
					// notify or after 3000 ms, requests a GC either way, and then rechecks the
					// queue.
					this.wait(TIMEOUT);
					VMSupport.gc();
				} catch (InterruptedException ie) {
					Thread.interrupted();
				}
				continue;
			}
			System.out.println("--- calling callable ---");
			final FutureItem item = (FutureItem)queue.poll();
			final Callable callable = (Callable)futures.remove(item);
				
			if (callable == null) {
				throw new RuntimeException("unbound callable" + callable);
			}
			try {
				// The callable runs while the executor's lock is held. Any submit from another
				// thread blocks until the callable finishes.
				item.set(callable.call());
			} catch(Throwable t) {
				// A fatal error is rethrown from here. In that case it leaves run before the item
				// gets its exception or its notification.
				handleError(t);
				item.setException(t);
			}
			// The item's monitor must be held to call notify on it.
			synchronized(item) {
				item.notify();
				System.out.println("--- calling callable done ---");
			}		
		}
    }
    
    private static void handleError(Throwable t) {
    	if (t instanceof ThreadDeath) {
    		ThreadDeath death = (ThreadDeath)t;
    		System.err.println("[VM]ThreadDeath was thrown.");
    		throw death;
    	} else if (t instanceof VirtualMachineError) {
    		VirtualMachineError error = (VirtualMachineError)t;
    		System.err.println("[VM]VirtualMachineError was thrown.");
    		throw error;
    	} else {
    		System.err.println("[VM]"+t.getMessage());
    	}
    }
}
