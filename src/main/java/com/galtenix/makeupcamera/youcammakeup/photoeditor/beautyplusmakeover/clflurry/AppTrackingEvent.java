package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * Where the user came to the store from (e.g. "tutorial"), reported with the store's events.
 */
public final class AppTrackingEvent {
    private static volatile String source = "";

    private AppTrackingEvent() {
    }

    public static void setSource(String source) {
        AppTrackingEvent.source = source == null ? "" : source;
    }
}
