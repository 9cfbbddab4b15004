// Stand-in for the outside library com.pf.common: times sections of code and logs them when enabled.
package com.pf.common.debug;

import android.os.SystemClock;

import com.pf.common.utility.Log;

public final class DebugTimer {

    public final class Section implements AutoCloseable {
        private final long start = SystemClock.elapsedRealtimeNanos();

        @Override
        public void close() {
            if (enabled) {
                Log.d("DebugTimer", name + ": " + (SystemClock.elapsedRealtimeNanos() - start) / 1000 + " us");
            }
        }
    }

    private final boolean enabled;
    private final String name;

    private DebugTimer(boolean enabled, String name) {
        this.enabled = enabled;
        this.name = name;
    }

    public static DebugTimer a(boolean enabled, String name) {
        return new DebugTimer(enabled, name);
    }

    // Starts a section; closing it logs the time taken.
    public Section a() {
        return new Section();
    }
}
