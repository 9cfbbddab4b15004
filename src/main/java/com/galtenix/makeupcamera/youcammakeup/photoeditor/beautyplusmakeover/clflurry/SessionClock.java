package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * The start of a consultation customer session. The start times are kept here while the session
 * runs; 0 means no session is running.
 */
public class SessionClock extends BaseEvent {
    private static volatile long startTime;
    private static volatile long startNanoTime;

    public SessionClock() {
        super("YMK_Session_Start");
        put("start_time", startTime);
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void setStartTime(long time) {
        startTime = time;
    }

    public static void setStartNanoTime(long nanoTime) {
        startNanoTime = nanoTime;
    }

    /** Milliseconds since the session started, measured on the monotonic clock. */
    static long getElapsedMillis() {
        return startNanoTime == 0 ? 0 : (System.nanoTime() - startNanoTime) / 1_000_000L;
    }
}
