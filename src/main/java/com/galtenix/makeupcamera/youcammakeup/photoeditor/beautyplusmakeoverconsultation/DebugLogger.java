package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/**
 * Consultation log: each line goes to logcat and into a bounded in-memory history, so the last
 * steps of a consultation run can be shown or sent after a failure.
 */
public final class DebugLogger {

    private static final int MAX_LINES = 500;
    private static final Deque<String> lines = new ArrayDeque<>();

    private DebugLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
        add("D", tag, message, null);
    }

    public static void log(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
        add("D", tag, message, t);
    }

    public static void logError(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
        add("E", tag, message, t);
    }

    public static void error(String tag, String message, Throwable t) {
        logError(tag, message, t);
    }

    private static void add(String level, String tag, String message, Throwable t) {
        final String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(new Date());
        final String line = time + " " + level + "/" + tag + ": " + message
                + (t != null ? " (" + t + ")" : "");
        synchronized (lines) {
            // The oldest line makes room, so memory stays bounded however long the session runs.
            if (lines.size() >= MAX_LINES) {
                lines.removeFirst();
            }
            lines.addLast(line);
        }
    }
}
