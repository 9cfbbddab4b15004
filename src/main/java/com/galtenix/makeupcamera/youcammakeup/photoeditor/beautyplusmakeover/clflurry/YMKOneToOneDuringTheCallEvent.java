package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * Something the user did on the call screen of a one-to-one video consultation.
 */
public class YMKOneToOneDuringTheCallEvent extends BaseEvent {

    public enum Operation {
        SWITCH_CAM("switch_cam");

        final String name;

        Operation(String name) {
            this.name = name;
        }
    }

    public YMKOneToOneDuringTheCallEvent(Operation operation) {
        super("YMK_1to1_During_The_Call");
        put("operation", operation != null ? operation.name : "");
    }
}
