package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.DeprecatedCallbacks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.FineTuneToolBar;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A session of image states kept apart from the global one, e.g. while fine tuning.
 */
final class SessionManagerLocal {
    enum LocalSessionType {
        FINE_TUNE
    }

    private final LocalSessionType type;
    private final Map<Long, ImageStateData> states = new ConcurrentHashMap<>();

    SessionManagerLocal(LocalSessionType type) {
        this.type = type;
    }

    // Never null: a missing entry is created, tagged with the session type.
    ImageStateData getState(long imageId) {
        ImageStateData state = states.get(imageId);
        if (state == null) {
            state = new ImageStateData(imageId, "_" + type.name().toLowerCase(java.util.Locale.US));
            states.put(imageId, state);
        }
        return state;
    }

    boolean hasState(long imageId) {
        ImageStateData state = states.get(imageId);
        return state != null && state.getStateInfo() != null;
    }

    ImageStateInfo getStateInfo(long imageId) {
        return getState(imageId).getStateInfo();
    }

    void saveState(ImageStateInfo stateInfo, ImageEditRequest request, FineTuneToolBar.FineTuneTabType tabType) {
        getState(stateInfo.imageId).save(stateInfo, request, tabType);
    }

    // The callbacks hear of the start and the end of the save; a failed save counts as cancelled.
    void saveState(ImageStateInfo stateInfo, ImageEditRequest request, FineTuneToolBar.FineTuneTabType tabType, DeprecatedCallbacks callbacks) {
        if (callbacks != null) {
            callbacks.onStart();
        }
        boolean saved = getState(stateInfo.imageId).save(stateInfo, request, tabType);
        if (callbacks != null) {
            if (saved) {
                callbacks.onStop();
            } else {
                callbacks.onCancel();
            }
        }
    }

    void clear() {
        for (ImageStateData state : states.values()) {
            state.release();
        }
        states.clear();
    }
}
