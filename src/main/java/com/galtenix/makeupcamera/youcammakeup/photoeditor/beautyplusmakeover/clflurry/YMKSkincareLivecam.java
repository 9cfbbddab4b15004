package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * Events of the skin care live camera.
 */
public final class YMKSkincareLivecam {

    private YMKSkincareLivecam() {
    }

    /** An operation on the skin care camera, e.g. "enter_background". */
    public static class SkincareEvent extends BaseEvent {
        public SkincareEvent(String operation) {
            super("YMK_Skincare_Livecam");
            put("operation", operation != null ? operation : "");
        }
    }
}
