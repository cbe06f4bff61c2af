/*
 * Formats each log record as either its message or, when a throwable is attached, the throwable
 * followed by one tab-indented line per stack frame, each line ending in a newline.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class ICCG2Formatter extends Formatter {
    public String format(LogRecord record) {
        String ret = "";

        Throwable th = record.getThrown();
        // With a throwable present the record's message is not printed.
        if (th != null) {
            ret = ret + th.toString() + "\n";
            StackTraceElement[] ste = th.getStackTrace();
            for (int i = 0; i < ste.length; i++) {
                ret = ret + "\t" + ste[i].toString() + "\n";
            }
        } else {
            ret = ret + record.getMessage() + "\n";
        }
        return ret;
    }

    public String getHead(Handler h) {
        return "";
    }
}
