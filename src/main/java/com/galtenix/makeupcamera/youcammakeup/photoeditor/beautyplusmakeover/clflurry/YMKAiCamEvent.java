package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * What the user did in the AI camera (the look transfer camera).
 */
public class YMKAiCamEvent extends BaseEvent {

    public enum Operation {
        SHOW("show"), SNAP_POSTER("snap_poster"), SCAN_SUCCESS("scan_success");

        final String value;

        Operation(String value) {
            this.value = value;
        }
    }

    public YMKAiCamEvent(Operation operation) {
        super("YMK_AiCam");
        put("operation", operation.value);
    }
}
