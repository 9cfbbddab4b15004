package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

/**
 * The fine-tune page of the editor (manual adjustment of the face points).
 */
public final class FineTunePageController {
    private FineTunePageController() {
    }

    // What the fine-tune page reports back.
    public enum Source {
        CLOSE
    }
}
