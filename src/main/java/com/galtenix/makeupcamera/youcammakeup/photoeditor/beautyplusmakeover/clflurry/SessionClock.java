package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * The start of a consultation session: when it began (wall clock and monotonic), sent as an
 * event when the session starts. A start time of 0 means no session is running.
 */
public class SessionClock extends BaseEvent {
    private static volatile long startTime;
    private static volatile long startNanoTime;

    public SessionClock() {
        super("YMK_Session_Clock");
        put("start_time", startTime);
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void setStartTime(long timeMillis) {
        startTime = timeMillis;
    }

    public static long getStartNanoTime() {
        return startNanoTime;
    }

    public static void setStartNanoTime(long nanoTime) {
        startNanoTime = nanoTime;
    }
}
