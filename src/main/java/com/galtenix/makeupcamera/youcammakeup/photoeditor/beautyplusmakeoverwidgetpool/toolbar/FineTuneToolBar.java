package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

/**
 * The fine-tune tabs of the editor; a saved image state remembers which tab made it.
 */
public final class FineTuneToolBar {
    private FineTuneToolBar() {
    }

    public enum FineTuneTabType {
        NONE,
        SKIN,
        FACE,
        EYE,
        MOUTH
    }
}
