/*
 * Shared stopwatch keyed by integer ID. start pushes the current System.nanoTime onto a list for
 * that ID and stop pops the most recent entry, so nested start/stop pairs on one ID are matched
 * innermost first. format stops a timer and writes the duration into a format string; the
 * no-argument forms use ID 0 and milliseconds.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Calculate the elapsed time.
 * Measure end-to-end elapsed time.
 */
public class ElapsedTimer {

    /**
     * Lists act as stacks; a list emptied by stop stays in the map.
     */
    private Map<Integer, List<Long>> timestamps = new HashMap<>();

    private ElapsedTimer() {
    }

    /**
     * The holder class creates the instance the first time getInstance reads it.
     */
    private static class InstanceHolder {
        public static ElapsedTimer instance = new ElapsedTimer();
    }

    /**
     * Get the instance.
     *
     * @return Singleton.
     */
    public static ElapsedTimer getInstance() {
        return InstanceHolder.instance;
    }

    public void start() {
        start(0);
    }

    public void start(int id) {
        long now = System.nanoTime();
        List<Long> stack = timestamps.get(id);
        if (stack == null) {
            stack = new ArrayList<>();
            timestamps.put(id, stack);
        }
        stack.add(now);
    }

    public long stop(int id, TimeUnit unit) {
        List<Long> stack = timestamps.get(id);
        if (stack == null) {
            // -1 means no matching start: the ID was never started, or every start was already
            // popped (checked below).
            return -1;
        }
        int size = stack.size();

        int topIx = size-1;
        if (topIx < 0) {
            return -1;
        }
        long stop = System.nanoTime();
        long start = stack.remove(topIx);

        long dur = stop - start;
        if (unit != TimeUnit.NANOSECONDS) {
            // convert truncates, so 1,999,999 ns in MILLISECONDS gives 1.
            dur = unit.convert(dur, TimeUnit.NANOSECONDS);
        }
        return dur;
    }

    public String format(String msg) {
        return format(msg, 0, TimeUnit.MILLISECONDS);
    }

    public String format(String msg, int id, TimeUnit unit) {
        long dur = stop(id, unit);
        // msg needs one placeholder for a long, such as %d; a -1 from an unmatched stop is
        // formatted as is. Locale.US keeps the digits ASCII.
        String timeFmt = String.format(Locale.US, msg, dur);
        return timeFmt;
    }
}
