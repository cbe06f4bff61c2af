/*
 * A Callable that loads a class by name through the system class loader and invokes its declared
 * no-argument static method, always returning null. An exception thrown by the target method is
 * unwrapped from InvocationTargetException and rethrown as is. Failures to load the class or find
 * the method propagate unchanged.
 */
package jp.co.beltelio.xcp.main;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.beltelio.xcp.concurrent.Callable;

public class StaticVoidCallable implements Callable {
	String className = null;
 	String methodName = null;
	
	public StaticVoidCallable(String className, String methodName) {
		this.className = className;
		this.methodName = methodName;
	}

	public Object call() throws Exception {
		callStaticVoidMethod(className, methodName);
		return null; // dummy	
	}

	private void callStaticVoidMethod(String className, String methodName) throws Exception {
		Class clazz = ClassLoader.getSystemClassLoader().loadClass(className);
		// getDeclaredMethod finds only methods declared on this class itself, not inherited ones.
		// Since setAccessible is not called, invoking a non-public method raises
		// IllegalAccessException.
		Method method = clazz.getDeclaredMethod(methodName);
		try {
			method.invoke(null, new Object[0]); // Static method
		} catch(InvocationTargetException ivte) {
			handleThrowable(ivte.getCause());
		}
	}
	
	/**
	 * Casting by kind lets an Error or RuntimeException pass unchanged. A checked cause passes
	 * through the Exception throws clause.
	 */
	private static void handleThrowable(Throwable t) throws Exception{
		if (t instanceof Error) {
			throw (Error)t;
		} else if (t instanceof RuntimeException) {
			throw (RuntimeException)t;
		} else {
			throw (Exception)t;
		}
	}
	
	/**
	 * Main's log shows this form, e.g. "jp.co.beltelio.xcp.hotplugd.Initializer#launch".
	 */
	public String toString() {
		return className + "#" + methodName;
	}
}
