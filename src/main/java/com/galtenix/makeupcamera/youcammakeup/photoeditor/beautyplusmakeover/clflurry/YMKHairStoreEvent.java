/*
 * Reports the hair store being opened as the YMK_Hair_Store event. The constructor is private, so
 * the static send is the only way to build one, and it puts the source's value.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * The hair (wig) store was opened, and from where.
 */
public class YMKHairStoreEvent extends BaseEvent {

    public enum Source {
        FEATURE_ROOM("feature_room");

        final String value;

        Source(String value) {
            this.value = value;
        }
    }

    private YMKHairStoreEvent(Source source) {
        super("YMK_Hair_Store");
        put("source", source.value);
    }

    public static void send(Source source) {
        new YMKHairStoreEvent(source).send();
    }
}
