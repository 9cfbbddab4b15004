package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug;

import android.os.Trace;

/**
 * Marks timed sections in the system trace. Sections must be closed on the thread that began them.
 */
public final class TraceHelper {
    private TraceHelper() {
    }

    public static TraceSection begin(String tag, String name) {
        String label = tag + name;
        // The system trace limits a section name to 127 characters.
        Trace.beginSection(label.length() > 127 ? label.substring(0, 127) : label);
        return new TraceSection();
    }

    public static final class TraceSection implements AutoCloseable {
        private boolean closed;

        TraceSection() {
        }

        @Override
        public void close() {
            if (!this.closed) {
                this.closed = true;
                Trace.endSection();
            }
        }
    }
}
