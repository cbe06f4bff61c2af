/*
 * Starts the application on the main thread. It applies the SSL defaults, collects the startup
 * tasks, and binds an executor to the current thread. It registers three system managers with a
 * message publisher that a separate thread feeds. It then submits each task and gives the main
 * thread to the executor's loop. A failure in the SSL step is printed and startup continues.
 */
package jp.co.beltelio.xcp.main;

import jp.co.beltelio.xcp.concurrent.ExecutorService;
import jp.co.beltelio.xcp.message.DefaultMessagePublisher;
import jp.co.beltelio.xcp.message.MessagePublisher;
import jp.co.beltelio.xcp.sys.KeyStoreEventManager;
import jp.co.beltelio.xcp.sys.ProxyConfigManager;
import jp.co.beltelio.xcp.sys.SystemStateManager;

/**
 * 
 * The main program for the XCP application.
 * This class provides {@link #main(String[]) main()} method.
 *
 */
public class Main {
	
	int value = 0;
	
	/**
	 * This single shared instance is the monitor that release notifies and that inc locks.
	 */
	static Main application = new Main();

	private static MonoThreadExecutor executorService = null;
    
    private static void activateJNI() {
    }
    
    /**
     * ThreadDeath and VirtualMachineError are logged and rethrown. Any other Throwable is printed
     * and swallowed.
     */
    private static void handleError(Throwable t) {
    	if (t instanceof ThreadDeath) {
    		ThreadDeath death = (ThreadDeath)t;
    		System.err.println("[VM]ThreadDeath was thrown.");
    		throw death;
    	} else if (t instanceof VirtualMachineError) {
    		VirtualMachineError error = (VirtualMachineError)t;
    		System.err.println("[VM]VirtualMachineError was thrown.");
    		throw error;
    	} else { // TODO show in display
    		t.printStackTrace();
    		System.err.println("[VM]"+t.getMessage());
    	}
    }
    
    /**
     * Returns null until main has created the executor.
     */
    public static ExecutorService getService() {
    	return executorService;
    }
    
    /**
     * 
     * The main program for the XCP
     */
    public static void main(String[] args) {

    	activateJNI();
    	
    	// Configuration of org.apache classes
    	try {
			new ApacheSSLConfigurator().configure();
		} catch (Exception e) {
			// TODO error handling
			e.printStackTrace();
		}
		// Create modules
    	Task[] tasks = InitTaskFactory.getTasks();
    	
    	// Because the executor is bound to this thread, submitting from main runs each task at
    	// once, inside submit.
    	executorService = new MonoThreadExecutor(Thread.currentThread());
    	MessagePublisher publisher = new DefaultMessagePublisher();
    	
    	publisher.addSubscliber(SystemStateManager.getInstance());
    	publisher.addSubscliber(KeyStoreEventManager.getInstance());
    	publisher.addSubscliber(ProxyConfigManager.getInstance());
    	
    	// The publisher thread starts before the tasks run, so messages can be dispatched while
    	// initialization is still in progress.
    	Thread publisherThread = new Thread(new PublisherThread(publisher));
		publisherThread.start();
    	
    	for (int i = 0; i < tasks.length; i++) {
    		System.out.println("[Main]" + tasks[i].toString());
    		// The future is ignored. A task that throws is only logged by the executor, and the
    		// remaining tasks still run in priority order.
    		executorService.submit(tasks[i].getCallable());
    	}
    	
   		try {
       		// run loops without end. Control returns here only when a Throwable escapes it. Fatal
       		// errors are rethrown by handleError, so "Terminate" is printed only for other
       		// throwables.
       		executorService.run();
    	} catch (Throwable t) {
    		t.printStackTrace();
    		handleError(t);
		}
   		
       	System.err.println("[VM]Terminate");
    }
    
    public static Main getApplication () {
    	return application;	
    }



    /**
     * 
     * Wake up the threads waiting on this object.
     */
    public void release() {
    	System.out.println("********** release was called **********");
    	synchronized(this) {
    		this.notifyAll();
    		System.out.println("value = " + value);
    	}
    }
    
    public void inc() {
    	synchronized(this) {
    		// A dot is printed whenever the count is a multiple of 1000 before the increment, that
    		// is at 0, 1000, 2000, and so on.
    		if (value % 1000 == 0) System.out.print(".");
    		value++;
    	}
    }
    

}
