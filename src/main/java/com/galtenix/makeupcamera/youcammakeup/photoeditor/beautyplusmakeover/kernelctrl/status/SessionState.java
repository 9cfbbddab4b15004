package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;

/**
 * The editing session of an image as a panel sees it: the current step and its edit data.
 */
public class SessionState {
    private final ImageStateInfo imageState;

    public SessionState(ImageStateInfo imageState) {
        this.imageState = imageState;
    }

    // Null when the image has no current step.
    public ImageStateInfo getImageState() {
        return imageState;
    }

    // The edit data of the current step; null when there is no step.
    public DataEditCenter getDataEditCenter() {
        return imageState != null ? imageState.getEditState().getEditData() : null;
    }

    public DataEditCenter getEditCenter() {
        return getDataEditCenter();
    }
}
