package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.FineTuneToolBar;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.BiFunction;

/**
 * The edit history of one image in one session (global or fine-tune): its saved steps, each with
 * the image it produced, the first one being the source image.
 */
public class ImageStateData {
    private final long imageId;
    private final String tag;
    private final List<Step> steps = new ArrayList<>();
    // The steps undo took, the last taken last; a new step drops them.
    private final List<Step> undone = new ArrayList<>();
    private AccessoryState accessoryState;
    private ImageStateInfo tempImage;
    private volatile boolean busy;

    public ImageStateData(long imageId, String tag) {
        this.imageId = imageId;
        this.tag = tag;
    }

    public long getImageId() {
        return imageId;
    }

    public String getTag() {
        return tag;
    }

    public boolean save(ImageStateInfo stateInfo, ImageEditRequest request, FineTuneToolBar.FineTuneTabType tabType) {
        return save(stateInfo, request, tabType, null);
    }

    /**
     * Adds the step, or replaces the current one when the filter says the two are the same
     * state. Observers of StatusManager hear of the new current state. Returns false when the
     * step could not be kept.
     */
    public boolean save(ImageStateInfo stateInfo, ImageEditRequest request, FineTuneToolBar.FineTuneTabType tabType,
                        BiFunction<ImageStateInfo, ImageStateInfo, Boolean> unchangedFilter) {
        if (stateInfo == null) {
            return false;
        }
        busy = true;
        try {
            synchronized (steps) {
                Step current = steps.isEmpty() ? null : steps.get(steps.size() - 1);
                boolean unchanged = false;
                if (current != null && unchangedFilter != null) {
                    try {
                        unchanged = unchangedFilter.apply(current.info, stateInfo);
                    } catch (Exception e) {
                        return false;
                    }
                }
                // The source image (the first step) is never replaced.
                if (unchanged && steps.size() > 1) {
                    steps.set(steps.size() - 1, new Step(stateInfo, request, tabType));
                } else {
                    steps.add(new Step(stateInfo, request, tabType));
                }
                undone.clear();
            }
        } finally {
            busy = false;
        }
        StatusManager.getInstance().notifyImageStateChanged(new ImageStateChangedEvent(imageId, stateInfo));
        return true;
    }

    /**
     * Drops the last step; the source image (the first step) is never dropped. Observers of
     * StatusManager hear of the step that is current again. Returns false when there was none
     * to drop.
     */
    public boolean undo() {
        ImageStateInfo current;
        synchronized (steps) {
            if (steps.size() <= 1) {
                return false;
            }
            undone.add(steps.remove(steps.size() - 1));
            current = steps.get(steps.size() - 1).info;
        }
        StatusManager.getInstance().notifyImageStateChanged(new ImageStateChangedEvent(imageId, current, ImageStateChangedEvent.ActionDirection.UNDO));
        return true;
    }

    /**
     * Brings back the step the last undo took; observers hear of it as a redo. Returns false when
     * there was none.
     */
    public boolean redo() {
        ImageStateInfo current;
        synchronized (steps) {
            if (undone.isEmpty()) {
                return false;
            }
            steps.add(undone.remove(undone.size() - 1));
            current = steps.get(steps.size() - 1).info;
        }
        StatusManager.getInstance().notifyImageStateChanged(new ImageStateChangedEvent(imageId, current, ImageStateChangedEvent.ActionDirection.REDO));
        return true;
    }

    public boolean canRedo() {
        synchronized (steps) {
            return !undone.isEmpty();
        }
    }

    // The current step's info; null before the first save.
    public ImageStateInfo getStateInfo() {
        synchronized (steps) {
            return steps.isEmpty() ? null : steps.get(steps.size() - 1).info;
        }
    }

    public ImageStateInfo getCurrentState() {
        return getStateInfo();
    }

    // A new handle on the current step's image: a caller may release it (the result page does),
    // the step keeps its own.
    public ImageEditRequest getCurrentRequest() {
        synchronized (steps) {
            ImageEditRequest request = steps.isEmpty() ? null : steps.get(steps.size() - 1).request;
            return request != null ? new ImageEditRequest(request.getBitmap()) : null;
        }
    }

    // The source image's step (the photo as loaded) as a session; null before it is saved.
    public SessionState getSourceSession() {
        synchronized (steps) {
            return steps.isEmpty() ? null : new SessionState(steps.get(0).info, steps.get(0).request);
        }
    }

    // The current step as the panels read it, with the image it produced.
    public SessionState getSession() {
        return new SessionState(getCurrentState(), getCurrentRequest());
    }

    // The edit data of the current step; an empty one before the first save.
    public DataEditCenter getEditData() {
        ImageStateInfo info = getCurrentState();
        return info != null ? info.getEditState().getEditData() : new DataEditCenter();
    }

    public boolean isBusy() {
        return busy;
    }

    // Ready once a state was saved and no save is running.
    public boolean isReady() {
        return !busy && getStateInfo() != null;
    }

    // Whether the step in effect knows the faces on the image.
    public boolean hasFaceData() {
        ImageStateInfo info = getStateInfo();
        return info != null && (!info.getFaceList().isEmpty() || !info.getFaceData().isEmpty());
    }

    public boolean hasSourceImage() {
        synchronized (steps) {
            return !steps.isEmpty() && steps.get(0).request != null;
        }
    }

    // A result exists once a step beyond the source image was saved.
    public boolean hasResultImage() {
        synchronized (steps) {
            return steps.size() > 1;
        }
    }

    public ImageStateInfo getTempImage() {
        return tempImage;
    }

    public void setTempImage(ImageStateInfo tempImage) {
        this.tempImage = tempImage;
    }

    public AccessoryState getAccessoryState() {
        return accessoryState;
    }

    public void setAccessoryState(AccessoryState accessoryState) {
        this.accessoryState = accessoryState;
    }

    // Drops every step and the images they hold.
    public void release() {
        synchronized (steps) {
            steps.clear();
            undone.clear();
        }
        accessoryState = null;
        tempImage = null;
    }

    /**
     * The accessory layer of the image, drawn apart from the makeup.
     */
    public static final class AccessoryState {
        private final ImageEditRequest buffer;

        public AccessoryState(ImageEditRequest buffer) {
            this.buffer = buffer;
        }

        public ImageEditRequest getBuffer() {
            return buffer;
        }
    }

    private static final class Step {
        final ImageStateInfo info;
        final ImageEditRequest request;
        final FineTuneToolBar.FineTuneTabType tabType;

        Step(ImageStateInfo info, ImageEditRequest request, FineTuneToolBar.FineTuneTabType tabType) {
            this.info = info;
            this.request = request;
            this.tabType = tabType;
        }
    }
}
