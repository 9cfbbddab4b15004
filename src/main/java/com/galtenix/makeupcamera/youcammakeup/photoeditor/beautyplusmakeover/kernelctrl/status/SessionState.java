package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;

/**
 * An image's place in the editing session as the panels read it: the current step, the edit
 * data of that step and the image buffer the step was rendered into.
 */
public class SessionState {
    private final ImageStateInfo imageStateInfo;
    private final ImageEditRequest buffer;

    public SessionState(ImageStateInfo imageStateInfo, ImageEditRequest buffer) {
        this.imageStateInfo = imageStateInfo;
        this.buffer = buffer;
    }

    // Null when the image has no step yet.
    public ImageStateInfo getImageStateInfo() {
        return imageStateInfo;
    }

    // The face paint panel's name for the same state.
    public ImageStateInfo getImageState() {
        return imageStateInfo;
    }

    // Null when the state came without its buffer (e.g. from a state event).
    public ImageEditRequest getBuffer() {
        return buffer;
    }

    // The step's edit data; null when there is no step.
    public DataEditCenter getDataEditCenter() {
        return imageStateInfo != null ? imageStateInfo.getEditState().getEditData() : null;
    }

    // The panels name the edit data both ways.
    public DataEditCenter getEditCenter() {
        return getDataEditCenter();
    }
}
