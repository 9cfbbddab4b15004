package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;

/**
 * Tells the observers of StatusManager that an image got a new current state.
 */
public class ImageStateChangedEvent {
    /**
     * What moved the state: a new edit, a step back or forth in the history, or another face
     * chosen (and the edit applied to it).
     */
    public enum ActionDirection {
        APPLY,
        UNDO,
        REDO,
        FACE_CHANGED,
        APPLY_AFTER_FACE_CHANGED
    }

    private final long imageId;
    private final ImageStateInfo stateInfo;
    private final SessionState session;
    private final ActionDirection direction;

    public ImageStateChangedEvent(long imageId, ImageStateInfo stateInfo) {
        this(imageId, stateInfo, ActionDirection.APPLY);
    }

    public ImageStateChangedEvent(long imageId, ImageStateInfo stateInfo, ActionDirection direction) {
        this.imageId = imageId;
        this.stateInfo = stateInfo;
        this.session = null;
        this.direction = direction;
    }

    // A panel's own event: the session it reads, whose edit data is the given one.
    public ImageStateChangedEvent(long imageId, SessionState session, DataEditCenter editData, ActionDirection direction) {
        this.imageId = imageId;
        this.stateInfo = session != null ? session.getImageStateInfo() : null;
        this.session = session;
        this.direction = direction;
        if (this.stateInfo != null && editData != null) {
            this.stateInfo.getEditState().setEditData(editData);
        }
    }

    public ActionDirection getDirection() {
        return direction;
    }

    // An undo or redo: the panels show the edit data of the step they came to.
    public boolean isUndoRedo() {
        return direction == ActionDirection.UNDO || direction == ActionDirection.REDO;
    }

    // Another face was chosen: everything the panels show is read again.
    public boolean isFullRefresh() {
        return direction == ActionDirection.FACE_CHANGED || direction == ActionDirection.APPLY_AFTER_FACE_CHANGED;
    }

    public long getImageId() {
        return imageId;
    }

    // The new current state; null when the image has none left.
    public ImageStateInfo getStateInfo() {
        return stateInfo;
    }

    // The new current state as a session state; the event carries no image buffer.
    public SessionState getSessionState() {
        return session != null ? session : new SessionState(stateInfo, null);
    }
}
