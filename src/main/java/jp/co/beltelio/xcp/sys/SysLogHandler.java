/*
 * java.util.logging handler that forwards each record passing isLoggable to a Logmgr under the tag
 * "XCP", sent to Out.SYSLOG with no prefixes. The Logmgr, output list and prefix list are static
 * and created once when the class loads, so every instance shares them. close and flush do
 * nothing.
 */
package jp.co.beltelio.xcp.sys;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class SysLogHandler extends Handler {

    private static SysLogHandler instance;
    private static Logmgr syslogmgr;
    private static Out[] outs;
    private static Prefix[] prefix;

    static {
        System.out.println("SysLogHandler is loaded"); 
        instance = new SysLogHandler();
        syslogmgr = new Logmgr("XCP", 18);
        outs = new Out[] { Out.SYSLOG };
        prefix = new Prefix[]{};
    }

    public void close() {


    }

    public void flush() {
    }

    public void publish(LogRecord r) {   
        if (isLoggable(r)) {
            syslogmgr.put(toSysLogLevel(r.getLevel()),
                          outs,
                          prefix,
                          "XCP",
                          toMessage(r));
        }
    }

    /**
     * Uses the raw message text, so parameters are not substituted; a record from method bar of
     * class Foo with message "started" gives "Foo#bar:started".
     */
    private static String toMessage(LogRecord r) {
        StringBuilder b = new StringBuilder();
        b.append(r.getSourceClassName() + "#");
        b.append(r.getSourceMethodName() + ":");
        b.append(r.getMessage());
        return b.toString();
    }
    /**
     * The unqualified Level is a different class from java.util.logging.Level. CONFIG, ALL, OFF
     * and custom levels fall through to DEBUG2.
     */
    private static Level toSysLogLevel(java.util.logging.Level l) {
        if (l.equals(java.util.logging.Level.FINE) ||
            l.equals(java.util.logging.Level.FINER) ||
            l.equals(java.util.logging.Level.FINEST)) {
            return Level.DEBUG1;
        } else if (l.equals(java.util.logging.Level.INFO)) {
            return Level.INFO;
        } else if (l.equals(java.util.logging.Level.WARNING)) {
            return Level.WARNING;
        } else if (l.equals(java.util.logging.Level.SEVERE)) {
            return Level.ERROR;
        } else {
            return Level.DEBUG2;
        }
    }

}
