package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * What happened on the acne camera, and where it was opened from.
 */
public class YMKAcneCamEvent extends BaseEvent {

    /** Where the acne camera was opened from. */
    public enum Source {
        SKIN_DIARY_BUTTON("skin_diary_button"), SKIN_DIARY_RING("skin_diary_ring");

        final String value;

        Source(String value) {
            this.value = value;
        }
    }

    private YMKAcneCamEvent(String operation) {
        super("YMK_AcneCam");
        put("operation", operation != null ? operation : "");
    }

    /** An event for the operation, e.g. "enter_background"; send() sends it. */
    public static YMKAcneCamEvent create(String operation) {
        return new YMKAcneCamEvent(operation);
    }

    /** Sends that the camera was opened from the source; the look guid, when given, is added. */
    public static void send(Source source, String lookGuid) {
        YMKAcneCamEvent event = new YMKAcneCamEvent("show");
        event.put("source", source != null ? source.value : "");
        if (lookGuid != null) {
            event.put("look_guid", lookGuid);
        }
        event.send();
    }
}
