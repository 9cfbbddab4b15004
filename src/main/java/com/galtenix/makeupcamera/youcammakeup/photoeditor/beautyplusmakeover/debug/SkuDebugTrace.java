package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug;

import android.os.SystemClock;

import com.pf.common.utility.Log;

/**
 * Times the slow steps of SKU housekeeping: each section shows in the system trace and logs
 * how long it took when closed.
 */
public final class SkuDebugTrace {
    private SkuDebugTrace() {
    }

    public static TraceSection start(String tag, String name) {
        return new TraceSection(tag, name, TraceHelper.begin(tag, name));
    }

    public static final class TraceSection implements AutoCloseable {
        private final String tag;
        private final String name;
        private final TraceHelper.TraceSection trace;
        private final long startMillis = SystemClock.elapsedRealtime();
        private boolean closed;

        TraceSection(String tag, String name, TraceHelper.TraceSection trace) {
            this.tag = tag;
            this.name = name;
            this.trace = trace;
        }

        // Closing twice logs once.
        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            trace.close();
            Log.d(tag, name + " took " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
        }
    }
}
