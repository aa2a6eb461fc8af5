/*
 * Named loggers that forward to android.util.Log with a per-instance prefix. When a PrintWriter
 * was opened, they also append timestamped lines to log.txt under the app's external "log" files
 * directory. Every instance is a static constant, and several are aliases of log or main. debug
 * and its aliases reach Log only while debugEnabled is set, using debug level when the brand
 * matched at class load and warn level otherwise; warn and error always log.
 */
package com.meizu.watch.lib.util;

import android.os.Build;
import android.util.Log;

import com.meizu.watch.lib.base.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 此类提供一个简单的log工具
 */
public final class Logger {

    /**
     * Read once by each constructor to decide whether to open the log file, and again on every
     * debug call; changing it later affects only the debug calls.
     */
    public static boolean debugEnabled = false;
    /**
     * Fixed once at class load from Build.BRAND; it selects Log.d over Log.w on the debug path.
     */
    final static boolean isMeizu = CommonUtils.equalsIgnoreCase("Meizu",
            Build.BRAND);

    public static final Logger logger1 = new Logger("out@team");

    public static final Logger logger2 = new Logger("alpha@team");

    public static final Logger logger3 = new Logger("bravo@team");

    public static final Logger logger4 = new Logger("charlie@team");

    public static final Logger logger5 = new Logger("delta@team");

    public static final Logger logger6 = new Logger("echo@team");

    public static final Logger logger7 = new Logger("foxtrot@team");

    public static final Logger logger8 = new Logger("golf@team");

    public static final Logger logger9 = new Logger("hotel@team");

    public static final Logger logger10 = new Logger("india@team");

    public static final Logger log = new Logger("log@team");

    /** Alias of log. */
    public static final Logger DEFAULT = log;

    /** Alias of log. */
    public static final Logger defaultLogger = log;

    /** Alias of log. */
    public static final Logger logger = log;

    /** Alias of log. */
    public static final Logger instance = log;

    public static final Logger main = new Logger("main@team");

    /** Alias of main. */
    public static final Logger mainLogger = main;

    public static final Logger general = new Logger("general@team");

    public static final Logger common = new Logger("common@team");

    public static final Logger database = new Logger("database@team");

    public static final Logger ble = new Logger("ble@team");

    public static final Logger pro = new Logger("pro@team");

    public static final Logger command = new Logger("command@team");

    public static final Logger account = new Logger("account@team");

    public static final Logger access = new Logger("access@team");

    public static final Logger retry = new Logger("retry@team");

    public static final Logger events = new Logger("events@team");

    public static final Logger notification = new Logger("notification@team");

    public static final Logger service = new Logger("service@team");

    public static final Logger download = new Logger("download@team");

    public static final Logger update = new Logger("update@team");

    public static final Logger ota = new Logger("ota@team");

    public static final Logger trace = new Logger("trace@team");

    /**
     * Stored with a trailing space, so msg "hi" reaches Log as the prefix, a space, then "hi";
     * lines written to the file use the bare msg.
     */
    private final String prefix;

    /**
     * Stays null unless debugEnabled was true when the instance was built; each writing method
     * checks it first, and the file is opened in append mode.
     */
    PrintWriter writer = null;

    private Logger(String prefix) {
        this.prefix = prefix + " ";
        // Any exception while opening the file is printed and leaves writer null, so the logger
        // still works through Log alone.
        try {
            //判断是否需要生成logtext文件
            if (debugEnabled) {
                File logFile = new File(BaseApplication.getInstance().getExternalFilesDir("log"), "log.txt");
                writer = new PrintWriter(new FileWriter(logFile, true));
                writer.println();
                // Writes a banner line around the formatted current time, which separates each
                // run's entries in the appended file.
                writer.printf("**********************************       "
                        + DateUtils.formatDateTimeCn(System.currentTimeMillis()) + "     **********************************");
                writer.println();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String withPrefix(String message) {
        return prefix + message;
    }

    /**
     * Writes to the file whenever writer is set, even with debugEnabled off. It returns 0 when
     * nothing goes to Log, and otherwise the value Log returns.
     */
    public int debug(String tag, String msg) {
        if (writer != null) {
            writer.printf(" time:%s     Tag:%s    msg:%s",
                    DateUtils.formatDateTimeCn(System.currentTimeMillis()), tag,
                    msg);
            writer.println();
        }

        if (debugEnabled && isMeizu) {
            return Log.d(tag, withPrefix(msg));
        } else if (debugEnabled) {
            return Log.w(tag, withPrefix(msg));
        }
        return 0;
    }

    public int debug(String tag, String msg, Throwable tr) {
        if (writer != null) {

            writer.printf(" time:%s     Tag:%s      msg:%s",
                    DateUtils.formatDateTimeCn(System.currentTimeMillis()), tag,
                    msg);

            writer.println();

            writer.printf(" Throwable:%s", tr);
            writer.println();

        }

        if (debugEnabled && isMeizu) {
            return Log.d(tag, withPrefix(msg), tr);
        } else if (debugEnabled) {
            return Log.w(tag, withPrefix(msg), tr);
        }
        return 0;
    }

    /** Alias of debug. */
    public int log(String tag, String msg) {
        return debug(tag, msg);
    }

    /** Alias of debug. */
    public int info(String tag, String msg) {
        return debug(tag, msg);
    }

    /** Alias of warnIf. */
    public int verbose(String tag, boolean condition, String msg) {
        return warnIf(tag, condition, msg);
    }

    public int warnIf(String tag, boolean condition, String msg) {
        // Both branches log at warn level with the prefix; only a true condition goes through warn
        // and so also reaches the file writer.
        return condition ? warn(tag, msg) : Log.w(tag, withPrefix(msg));
    }

    public int warn(String tag, String msg) {
        if (writer != null) {

            writer.printf(" time:%s     Tag:%s      msg:%s",
                    DateUtils.formatDateTimeCn(System.currentTimeMillis()), tag,
                    msg);
            writer.println();
        }
        // Unlike debug, this always reaches Log, whatever debugEnabled is.
        return Log.w(tag, withPrefix(msg));
    }

    public int warn(String tag, String msg, Throwable tr) {
        if (writer != null) {

            writer.printf(" time:%s     Tag:%s        msg:%s",
                    DateUtils.formatDateTimeCn(System.currentTimeMillis()), tag,
                    msg);
            writer.println();
            // The throwable gets its own timestamped line in the file, in its toString form.
            writer.printf(" time:%s     Throwable:%s",
                    DateUtils.formatDateTimeCn(System.currentTimeMillis()), tr);
            writer.println();
        }

        return Log.w(tag, withPrefix(msg), tr);
    }

    public int error(String tag, String msg) {
        if (writer != null) {

            writer.printf(" time:%s     Tag:%s      msg:%s",
                    DateUtils.formatDateTimeCn(System.currentTimeMillis()), tag,
                    msg);
            writer.println();
        }
        return Log.e(tag, withPrefix(msg));
    }

    public int error(String tag, String msg, Throwable tr) {
        if (writer != null) {

            writer.printf(" time:%s     Tag:%s      msg:%s",
                    DateUtils.formatDateTimeCn(System.currentTimeMillis()), tag,
                    msg);
            writer.println();

            writer.printf(" time:%s     Throwable:%s",
                    DateUtils.formatDateTimeCn(System.currentTimeMillis()), tr);

            writer.println();
        }
        return Log.e(tag, withPrefix(msg), tr);
    }

}
