// Stand-in for the outside library com.pf.common: logging over android.util.Log.
package com.pf.common.utility;

public final class Log {

    private Log() {
    }

    public static void d(String tag, Object msg) {
        write(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, Object msg, Throwable t) {
        write(android.util.Log.DEBUG, tag, msg, t);
    }

    // A message without a tag of its own is logged under the library's tag.
    public static void d(Object msg) {
        write(android.util.Log.DEBUG, "Log", msg, null);
    }

    // Untagged debug line.
    public static void debug(Object msg) {
        write(android.util.Log.DEBUG, "Log", msg, null);
    }

    public static void debug(String tag, Object msg) {
        write(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, Object msg, Throwable t) {
        write(android.util.Log.DEBUG, tag, msg, t);
    }

    public static void b(String tag, Object msg) {
        write(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void b(String tag, Object msg, Throwable t) {
        write(android.util.Log.DEBUG, tag, msg, t);
    }

    public static void trace(String tag, Object msg) {
        write(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void trace(String tag, Object msg, Throwable t) {
        write(android.util.Log.DEBUG, tag, msg, t);
    }

    public static void print(String tag, Object msg) {
        write(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void print(String tag, Object msg, Throwable t) {
        write(android.util.Log.DEBUG, tag, msg, t);
    }

    public static void log(String tag, Object msg) {
        write(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, Object msg, Throwable t) {
        write(android.util.Log.DEBUG, tag, msg, t);
    }

    public static void e(Throwable t) {
        write(android.util.Log.ERROR, "Log", "", t);
    }

    public static void e(String tag, Object msg) {
        write(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Object msg, Throwable t) {
        write(android.util.Log.ERROR, tag, msg, t);
    }

    public static void error(Object msg) {
        write(android.util.Log.ERROR, "Log", msg, null);
    }

    public static void error(String tag, Object msg) {
        write(android.util.Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Object msg, Throwable t) {
        write(android.util.Log.ERROR, tag, msg, t);
    }

    public static void report(String tag, Object msg) {
        write(android.util.Log.ERROR, tag, msg, null);
    }

    public static void report(String tag, Object msg, Throwable t) {
        write(android.util.Log.ERROR, tag, msg, t);
    }

    public static void reportException(String tag, Object msg) {
        write(android.util.Log.ERROR, tag, msg, null);
    }

    public static void reportException(String tag, Object msg, Throwable t) {
        write(android.util.Log.ERROR, tag, msg, t);
    }

    public static void reportBug(String tag, Object msg) {
        write(android.util.Log.ERROR, tag, msg, null);
    }

    public static void reportBug(String tag, Object msg, Throwable t) {
        write(android.util.Log.ERROR, tag, msg, t);
    }

    public static void logError(String tag, Object msg) {
        write(android.util.Log.ERROR, tag, msg, null);
    }

    public static void logError(String tag, Object msg, Throwable t) {
        write(android.util.Log.ERROR, tag, msg, t);
    }

    public static void a(String tag, Object msg) {
        write(android.util.Log.ERROR, tag, msg, null);
    }

    public static void a(String tag, Object msg, Throwable t) {
        write(android.util.Log.ERROR, tag, msg, t);
    }

    public static void g(String tag, Object msg) {
        write(android.util.Log.ERROR, tag, msg, null);
    }

    public static void g(String tag, Object msg, Throwable t) {
        write(android.util.Log.ERROR, tag, msg, t);
    }

    public static void info(String tag, Object msg) {
        write(android.util.Log.INFO, tag, msg, null);
    }

    public static void info(String tag, Object msg, Throwable t) {
        write(android.util.Log.INFO, tag, msg, t);
    }

    public static void i(String tag, Object msg) {
        write(android.util.Log.INFO, tag, msg, null);
    }

    public static void i(String tag, Object msg, Throwable t) {
        write(android.util.Log.INFO, tag, msg, t);
    }

    public static void verbose(String tag, Object msg) {
        write(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String tag, Object msg, Throwable t) {
        write(android.util.Log.VERBOSE, tag, msg, t);
    }

    public static void v(String tag, Object msg) {
        write(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, Object msg, Throwable t) {
        write(android.util.Log.VERBOSE, tag, msg, t);
    }

    public static void warn(String tag, Object msg) {
        write(android.util.Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, Object msg, Throwable t) {
        write(android.util.Log.WARN, tag, msg, t);
    }

    public static void w(String tag, Object msg) {
        write(android.util.Log.WARN, tag, msg, null);
    }

    public static void w(String tag, Object msg, Throwable t) {
        write(android.util.Log.WARN, tag, msg, t);
    }

    private static void write(int level, String tag, Object msg, Throwable t) {
        // A Throwable passed as the message is logged with its stack trace.
        if (t == null && msg instanceof Throwable) {
            t = (Throwable) msg;
            msg = "";
        }
        String text = String.valueOf(msg);
        if (t != null) {
            text = text + '\n' + android.util.Log.getStackTraceString(t);
        }
        android.util.Log.println(level, tag == null ? "Log" : tag, text);
    }
}
