package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Times named sections of work. Closed sections are kept until {@link #flush()} writes them to
 * the log, so start-up cost can be read step by step.
 */
public final class TraceHelper {
    private static final String TAG = "TraceHelper";
    private static final int MAX_PENDING = 500;
    private static final List<String> pending = new ArrayList<>();

    private TraceHelper() {
    }

    public static TraceSection begin(String tag, String name) {
        return new TraceSection(tag, name);
    }

    public static TraceSection start(String tag, String name) {
        return begin(tag, name);
    }

    public static TraceSection startSection(String tag, String name) {
        return begin(tag, name);
    }

    public static TraceSection a(String tag, String name) {
        return begin(tag, name);
    }

    /** Writes the closed sections to the log and forgets them. */
    public static void flush() {
        List<String> lines;
        synchronized (pending) {
            lines = new ArrayList<>(pending);
            pending.clear();
        }
        for (String line : lines) {
            Log.d(TAG, line);
        }
    }

    static List<String> pendingSections() {
        synchronized (pending) {
            return new ArrayList<>(pending);
        }
    }

    private static void record(String line) {
        synchronized (pending) {
            // Without a flush the oldest entries go first, so memory stays bounded.
            if (pending.size() >= MAX_PENDING) {
                pending.remove(0);
            }
            pending.add(line);
        }
    }

    public static class Section implements AutoCloseable {
        private final String tag;
        private final String name;
        private final long startMillis = SystemClock.elapsedRealtime();
        private boolean closed;

        Section(String tag, String name) {
            this.tag = tag;
            this.name = name;
        }

        /** Records the elapsed time once; later calls do nothing. */
        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            record(tag + " " + name + " " + (SystemClock.elapsedRealtime() - startMillis) + "ms");
        }
    }

    public static final class TraceSection extends Section {
        TraceSection(String tag, String name) {
            super(tag, name);
        }
    }
}
