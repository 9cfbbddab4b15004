package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

/**
 * Switching the face being edited on a photo with several faces.
 */
public final class FaceChangeController {
    private FaceChangeController() {
    }

    // What asked for the face change.
    public enum Source {
        SWITCH_FACE_BUTTON
    }
}
