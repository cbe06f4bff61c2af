/*
 * Checks InitTaskFactory's start task list and MonoThreadExecutor. The task list is built from the
 * xcp.service.* system properties each time getTasks is called, so the test sets and clears them,
 * and AfterEach clears both. Tasks print as class#method[n], and in both cases shown the numbers
 * rise along the list. An executor built with the current thread runs submitted work inside
 * submit. One built without a thread runs work on the thread that runs it, and its Future gives
 * back the result or rethrows the task's exception.
 */
package jp.co.beltelio.xcp.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jp.co.beltelio.xcp.concurrent.Callable;
import jp.co.beltelio.xcp.concurrent.Future;

class InitTaskFactoryTest {

	@AfterEach
	void clear() {
		System.clearProperty("xcp.service.iccg");
		System.clearProperty("xcp.service.cstm");
	}

	private static List names() {
		Task[] tasks = InitTaskFactory.getTasks();
		List names = new ArrayList();
		for (int i = 0; i < tasks.length; i++) {
			names.add(tasks[i].toString());
		}
		return names;
	}

	@Test
	void startTasksFollowTheServiceProperties() {
		// With neither property set, there are no tasks.
		assertEquals(List.of(), names());

		System.setProperty("xcp.service.iccg", "1");
		assertEquals(List.of("jp.co.beltelio.xcp.hotplugd.Initializer#launch[1]",
				"jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Init#addProvider[50]",
				"jp.co.beltelio.xcp.hotplugd.Initializer#startPolling[100]"), names());

		System.clearProperty("xcp.service.iccg");
		System.setProperty("xcp.service.cstm", "1");
		assertEquals(List.of("jp.co.beltelio.xcp.hotplugd.Initializer#launch[1]",
				"jp.co.beltelio.xcp.plugin.api.XprFacade#launch[10]",
				"jp.co.beltelio.xcp.hotplugd.Initializer#startPolling[100]"), names());
	}

	static int calls;

	static void count() {
		calls++;
	}

	static void fail() throws Exception {
		throw new java.io.IOException("failed task");
	}

	@Test
	void executorRunsTasksOnItsThreadAndGivesTheirOutcome() throws Exception {
		MonoThreadExecutor executor = new MonoThreadExecutor(Thread.currentThread());
		calls = 0;
		executor.submit(new StaticVoidCallable(InitTaskFactoryTest.class.getName(), "count"));
		// The count has already changed when submit returns, so the work ran on this thread during
		// the call.
		assertEquals(1, calls);

		MonoThreadExecutor loop = new MonoThreadExecutor();
		Thread runner = new Thread(loop);
		runner.setDaemon(true);
		runner.start();
		Future result = loop.submit(new Callable() {
			public Object call() {
				return Thread.currentThread();
			}
		});
		// The callable returns the thread it ran on, which must be the runner rather than the test
		// thread.
		assertEquals(runner, result.get());
		Future failure = loop.submit(new StaticVoidCallable(InitTaskFactoryTest.class.getName(), "fail"));
		// get rethrows the task's IOException itself, with its message unchanged.
		assertEquals("failed task",
				org.junit.jupiter.api.Assertions.assertThrows(java.io.IOException.class, failure::get).getMessage());
	}
}
