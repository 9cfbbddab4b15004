package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * Where the face paint store was opened from, reported with the store's events.
 */
public final class YMKFacePaintStoreEvent {
    public enum Source {
        FEATURE_ROOM
    }

    private static volatile Source source = Source.FEATURE_ROOM;

    private YMKFacePaintStoreEvent() {
    }

    public static void setSource(Source source) {
        YMKFacePaintStoreEvent.source = source;
    }
}
