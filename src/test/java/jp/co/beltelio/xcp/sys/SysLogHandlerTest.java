/*
 * Checks that SysLogHandler prints each record on System.out as one "[syslog]" line, with its
 * level mapped (SEVERE to ERROR, FINER to DEBUG1, CONFIG to DEBUG2) and its source as
 * class#method, and that the handler's own level filters records.
 */
package jp.co.beltelio.xcp.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class SysLogHandlerTest {

	@Test
	void recordsGoToSyslogWithTheirLevel() throws Exception {
		Logger logger = Logger.getLogger("syslog.test");
		// Without parent handlers the records reach only this handler, and level ALL stops the
		// logger itself from dropping FINER and CONFIG.
		logger.setUseParentHandlers(false);
		SysLogHandler handler = new SysLogHandler();
		logger.addHandler(handler);
		logger.setLevel(java.util.logging.Level.ALL);
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			logger.logp(java.util.logging.Level.SEVERE, "A", "m", "broken");
			logger.logp(java.util.logging.Level.FINER, "A", "m", "detail");
			logger.logp(java.util.logging.Level.CONFIG, "A", "m", "config");
			// Once the handler is raised to WARNING, the INFO record is dropped and does not
			// appear in the expected output.
			handler.setLevel(java.util.logging.Level.WARNING);
			logger.logp(java.util.logging.Level.INFO, "A", "m", "dropped");
		} finally {
			System.setOut(out);
		}
		assertEquals("[syslog] XCP.18 ERROR XCP: A#m:broken\n"
				+ "[syslog] XCP.18 DEBUG1 XCP: A#m:detail\n"
				+ "[syslog] XCP.18 DEBUG2 XCP: A#m:config\n", buffer.toString("UTF-8"));
	}
}
