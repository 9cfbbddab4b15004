package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;

/**
 * Changes of the edited image's state (undo, redo, a new edit), as the editor's panels hear them.
 */
public final class ImageStateEvents {
    private ImageStateEvents() {
    }

    public interface ImageStateListener {
        void onImageStateChanged(ImageStateChangedEvent event);
    }
}
