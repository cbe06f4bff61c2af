/*
 * Builds the startup task list from JVM system properties. A service counts as enabled when its
 * property is set, whatever its value. Each task wraps a static no-argument method named by class
 * and method string. The list is sorted so that lower priority numbers run first.
 */
package jp.co.beltelio.xcp.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InitTaskFactory {
	/**
	 * Return initialize tasks.
	 * 
	 * @return Tasks sorted by priority.
	 */
	public static Task[] getTasks() {
		List tasks = new ArrayList();
		
		// Start HotPlugDaemon
		if (definedProperty("xcp.service.cstm") || definedProperty("xcp.service.iccg")) {
			tasks.add(new Task(1, new StaticVoidCallable("jp.co.beltelio.xcp.hotplugd.Initializer", "launch")));
			tasks.add(new Task(100, new StaticVoidCallable("jp.co.beltelio.xcp.hotplugd.Initializer", "startPolling")));
		}			
		
		// Start CSTM
		if (definedProperty("xcp.service.cstm")) {
			tasks.add(new Task(10, new StaticVoidCallable("jp.co.beltelio.xcp.plugin.api.XprFacade", "launch")));
		}	
		
		// Start ICCG
		if (definedProperty("xcp.service.iccg")) {
			tasks.add(new Task(50, new StaticVoidCallable("jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Init", "addProvider")));
		}
		
		Collections.sort(tasks);
		
		
		
		// If neither property is set, the result is an empty array.
		return (Task[])tasks.toArray(new Task[0]);
	}
	private static void hoge(){
		
	}
	private static boolean definedProperty(String key) {
		return System.getProperty(key) != null;
	}
}
