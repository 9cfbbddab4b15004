package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import java.util.concurrent.TimeUnit;

/** The end of a consultation session, with how long it lasted. */
public class SessionEndEvent extends BaseEvent {
    public SessionEndEvent() {
        super("YMK_Session_End");
        put("start_time", SessionClock.getStartTime());
        long start = SessionClock.getStartNanoTime();
        put("duration_ms", start > 0 ? TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) : 0);
    }
}
