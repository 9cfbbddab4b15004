package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * The end of a consultation customer session, with how long it ran. Sent before the session's
 * start time is cleared.
 */
public class SessionEndEvent extends BaseEvent {
    public SessionEndEvent() {
        super("YMK_Session_End");
        put("start_time", SessionClock.getStartTime());
        put("duration_ms", SessionClock.getElapsedMillis());
    }
}
