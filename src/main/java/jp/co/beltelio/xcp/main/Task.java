/*
 * Pairs a callable with an integer priority and orders tasks by ascending priority. compareTo
 * looks only at priority, so two tasks with equal priorities compare as 0. equals, by contrast,
 * also requires equal callables. Comparing a Task with anything other than a Task throws
 * ClassCastException.
 */
package jp.co.beltelio.xcp.main;

import jp.co.beltelio.xcp.concurrent.Callable;

public class Task implements Comparable {
	private int priority;
	private Callable callable;
	
	public Task(int priority, Callable callable) {
		this.priority = priority;
		this.callable = callable;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	public Callable getCallable() {
		return this.callable;	
	}
	
	public int compareTo(Object o) {
		if (o instanceof Task) {
			Task t = (Task)o;
			if (this.priority < t.getPriority()) {
				return -1;
			} else if (this.priority > t.getPriority()) {
				return 1;
			} else {
				return 0;
			}
		} else {
			throw new ClassCastException(o.getClass().getName());	
		}
	}
	
	public boolean equals(Object o) {
		if (o instanceof Task) {
			Task task = (Task)o;
			return (this.priority == task.getPriority() && this.callable.equals(task.getCallable()));  	
		} else {
			return false;	
		}
	}
	
	public int hashCode() {
		// Equal tasks yield equal hashes because both factors match. A priority of 0 always hashes
		// to 0.
		return 31 * priority * callable.hashCode();
	}
	
	public String toString() {
		// For example, "jp.co.beltelio.xcp.hotplugd.Initializer#launch[1]".
		return callable.toString() + "[" + this.priority + "]";
	}
}
