/*
 * Log formatter that writes each record on one line as [date thread-id level]class method message,
 * followed by a newline. The date comes from the record's own timestamp, not from the time of
 * formatting.
 */
package jp.co.beltelio.xcp.sys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class OneLineFormatter extends Formatter {
    
    /**
     * Shared by all threads and guarded in formatDate, since SimpleDateFormat keeps mutable state.
     * "SS" prints milliseconds with at least two digits, so 5 ms prints as 05.
     */
    private static SimpleDateFormat format
        = new SimpleDateFormat("yy/MM/dd HH:mm:ss.SS");
    
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        Date d = new Date();
        d.setTime(record.getMillis());
        sb.append(formatDate(d));
        sb.append(' ');
        sb.append(record.getThreadID());
        sb.append(' ');
        sb.append(record.getLevel());
        sb.append(']');
        sb.append(record.getSourceClassName());
        sb.append(' ');
        sb.append(record.getSourceMethodName());
        sb.append(' ');
        sb.append(formatMessage(record));
        sb.append('\n');
        return sb.toString();
    }
    
    private static String formatDate(Date d) {
        synchronized(format) {
            return format.format(d);
        }
    }
}
