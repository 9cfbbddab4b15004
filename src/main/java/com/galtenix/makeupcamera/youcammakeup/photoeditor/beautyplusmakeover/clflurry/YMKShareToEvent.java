/*
 * Keeps the share source in one static volatile field that setSource overwrites; the class cannot
 * be instantiated.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** Where the next share starts from. */
public final class YMKShareToEvent {
    public enum Source {
        BEFORE_AFTER
    }

    private static volatile Source source = Source.BEFORE_AFTER;

    private YMKShareToEvent() {
    }

    public static void setSource(Source value) {
        source = value;
    }
}
