/*
 * Wraps a java.util.logging Logger named after this class behind static per-level methods; info,
 * warning and severe forward to it and return quietly if it is null. getHandlers builds console
 * and/or file handlers from PreferenceFactory settings, formatted by ICCG2Formatter and sharing
 * one level, while close detaches and closes whatever handlers the logger holds.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import jp.co.beltelio.xcp.iccgrsc.PreferenceFactory;

public class ICCG2Logger {
    private static final String consoleLogType = "Console";
    private static final String fileLogType = "File";
    private static final String bothLogType = "Both";
    private static final String defaultFileName = "./ICCG2_%u.log";
    private static final int defaultMaxFileSize = 10485760;
    private static final int defaultFileCount = 1;
    private static final Level defaultLogLevel = Level.INFO;
    private static final String defaultLogType = "Console";
    private static final Formatter defaultFormatter = new ICCG2Formatter();
    /**
     * loggerClass is still null during static initialisation, so loadClass resolves this class by
     * name and the result is stored in loggerClass.
     */
    private static final Logger logger = Logger.getLogger((ICCG2Logger.loggerClass == null ? (ICCG2Logger.loggerClass = loadClass("jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger")) : ICCG2Logger.loggerClass).getName());
    static Class loggerClass;

    public static void finest(String msg) {
    }

    public static void finest(Throwable t) {
    }

    public static void finer(String msg) {
    }

    public static void finer(Throwable t) {
    }

    public static void fine(String msg) {
    }

    public static void fine(Throwable t) {
    }

    public static void config(String msg) {
    }

    public static void config(Throwable t) {
    }

    public static void info(String msg) {
        if (logger == null) {
            return;
        }
        logger.info(msg);
    }

    public static void info(Throwable t) {
        if (logger == null) {
            return;
        }
        // The message may be null; ICCG2Formatter prints the throwable and its stack instead of
        // the message anyway.
        logger.log(Level.INFO, t.getMessage(), t);
    }

    public static void warning(String msg) {
        if (logger == null) {
            return;
        }
        logger.warning(msg);
    }

    public static void warning(Throwable t) {
        if (logger == null) {
            return;
        }
        logger.log(Level.WARNING, t.getMessage(), t);
    }

    public static void severe(String msg) {
        if (logger == null) {
            return;
        }
        logger.severe(msg);
    }

    public static void severe(Throwable t) {
        if (logger == null) {
            return;
        }
        logger.log(Level.SEVERE, t.getMessage(), t);
    }

    /**
     * Each handler is closed before removal so a FileHandler releases its file; null entries are
     * skipped.
     */
    public static void close() {
        if (logger != null) {
            Handler[] h = logger.getHandlers();
            if (h != null) {
                for (int i = 0; i < h.length; i++) {
                    if (h[i] != null) {
                        h[i].close();
                        logger.removeHandler(h[i]);
                    }
                }
            }
        }
    }

    /**
     * isExistLogPropertyFile returns false, so the branch applying ICCG2Formatter, the preference
     * path and the shared level always runs. The type match ignores case: "both" gives a
     * ConsoleHandler then a FileHandler, an unknown type gives none. Example: type "File", level
     * "fine", no path gives one FileHandler on ./ICCG2_%u.log at FINE.
     */
    private static Handler[] getHandlers() {
        List<Handler> handlers = new ArrayList();
        String logType = null;
        try {
            logType = getLogType();
            if (isExistLogPropertyFile()) {
                System.out.println("### isExistLogPropertyFile():true ###");
                if ((logType.compareToIgnoreCase(consoleLogType) == 0) || (logType.compareToIgnoreCase(bothLogType) == 0)) {
                    System.out.println("### consoleLogType ###");
                    handlers.add(new ConsoleHandler());
                }
                if ((logType.compareToIgnoreCase(fileLogType) == 0) || (logType.compareToIgnoreCase(bothLogType) == 0)) {
                    System.out.println("### fileLogType ###");
                    handlers.add(new FileHandler());
                }
            } else {
                System.out.println("### isExistLogPropertyFile():false ###");
                if ((logType.compareToIgnoreCase(consoleLogType) == 0) || (logType.compareToIgnoreCase(bothLogType) == 0)) {
                    System.out.println("### consoleLogType ###");
                    ConsoleHandler h = new ConsoleHandler();
                    h.setFormatter(defaultFormatter);
                    handlers.add(h);
                }
                if ((logType.compareToIgnoreCase(fileLogType) == 0) || (logType.compareToIgnoreCase(bothLogType) == 0)) {
                    System.out.println("### fileLogType ###");
                    String logFilePath = PreferenceFactory.getLogFilePath();
                    if (logFilePath == null) {
                        logFilePath = defaultFileName;
                    }
                    // %u is FileHandler's unique-number placeholder; the limit is 10485760 bytes
                    // (10 MiB) with a single file in append mode, so restarts add to the same log.
                    FileHandler h = new FileHandler(logFilePath, defaultMaxFileSize, defaultFileCount, true);
                    h.setFormatter(defaultFormatter);
                    handlers.add(h);
                }
            }
            String loglevel = PreferenceFactory.getLogLevel();
            // No preference keeps INFO; an unrecognised name becomes OFF through convertLevel,
            // silencing every handler.
            Level l = loglevel == null ? defaultLogLevel : convertLevel(loglevel);
            for (int i = 0; i < handlers.size(); i++) {
                Handler h = handlers.get(i);
                if (h != null) {
                    h.setLevel(l);
                }
            }
        } catch (SecurityException e1) {
            // On an I/O or security failure the trace is printed and handlers created before it
            // are still returned.
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return handlers.toArray(new Handler[handlers.size()]);
    }

    private static boolean isExistLogPropertyFile() {
        return false;
    }

    private static Level getLogLebel() {
        return defaultLogLevel;
    }

    /**
     * A preference value is returned as given, without validation. Otherwise, with a property
     * file, the LogManager "handlers" list is scanned:
     * "java.util.logging.ConsoleHandler,java.util.logging.FileHandler" sets Console, then Both on
     * the FileHandler and stops; no known handler falls back to Console.
     */
    private static String getLogType() {
        String type = PreferenceFactory.getLogType();
        if (type != null) {
            return type;
        }
        if (isExistLogPropertyFile()) {
            LogManager manager = LogManager.getLogManager();
            if (manager != null) {
                String logtype = "";
                String hc = manager.getProperty("handlers");
                String[] handlers = hc.split(",");
                for (int i = 0; i < handlers.length; i++) {
                    if (handlers[i].indexOf("java.util.logging.FileHandler") != -1) {
                        if (logtype.compareTo(consoleLogType) == 0) {
                            logtype = bothLogType;
                            break;
                        }
                        logtype = fileLogType;
                    } else if (handlers[i].indexOf("java.util.logging.ConsoleHandler") != -1) {
                        if (logtype.compareTo(fileLogType) == 0) {
                            logtype = bothLogType;
                            break;
                        }
                        logtype = consoleLogType;
                    }
                }
                if (logtype.length() != 0) {
                    return logtype;
                }
                return defaultLogType;
            }
        }
        return defaultLogType;
    }

    /**
     * Case-insensitive match on the standard level names plus ALL; anything else maps to OFF
     * rather than failing.
     */
    private static Level convertLevel(String str) {
        if (str.compareToIgnoreCase("SEVERE") == 0) {
            return Level.SEVERE;
        }
        if (str.compareToIgnoreCase("WARNING") == 0) {
            return Level.WARNING;
        }
        if (str.compareToIgnoreCase("INFO") == 0) {
            return Level.INFO;
        }
        if (str.compareToIgnoreCase("CONFIG") == 0) {
            return Level.CONFIG;
        }
        if (str.compareToIgnoreCase("FINE") == 0) {
            return Level.FINE;
        }
        if (str.compareToIgnoreCase("FINER") == 0) {
            return Level.FINER;
        }
        if (str.compareToIgnoreCase("FINEST") == 0) {
            return Level.FINEST;
        }
        if (str.compareToIgnoreCase("ALL") == 0) {
            return Level.ALL;
        }
        return Level.OFF;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError carrying the original cause, since this
     * runs during static initialisation.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw ((NoClassDefFoundError) new NoClassDefFoundError().initCause(e));
        }
    }
}
