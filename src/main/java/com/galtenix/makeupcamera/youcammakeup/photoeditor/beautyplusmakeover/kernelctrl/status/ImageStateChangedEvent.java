package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status;

/**
 * Tells the observers of StatusManager that an image got a new current state.
 */
public class ImageStateChangedEvent {
    private final long imageId;
    private final ImageStateInfo stateInfo;

    public ImageStateChangedEvent(long imageId, ImageStateInfo stateInfo) {
        this.imageId = imageId;
        this.stateInfo = stateInfo;
    }

    public long getImageId() {
        return imageId;
    }

    // The new current state; null when the image has none left.
    public ImageStateInfo getStateInfo() {
        return stateInfo;
    }

    // The session as of the new state.
    public SessionState getSessionState() {
        return new SessionState(stateInfo);
    }
}
