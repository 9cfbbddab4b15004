package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

/**
 * Where a look panel's looks come from. A cacheable loader keeps its last list, which the panel
 * shows at once the next time while the list is read again.
 */
public abstract class LookEffectLoader<T extends LookEffectItem.LookItem> {
    protected final LookEffectPanel panel;
    protected final LiveCameraView cameraCtrl;
    private volatile List<T> cached;

    protected LookEffectLoader(LookEffectPanel panel, LiveCameraView cameraCtrl) {
        this.panel = panel;
        this.cameraCtrl = cameraCtrl;
    }

    protected abstract Single<List<T>> loadLooks();

    protected boolean isCacheable() {
        return false;
    }

    // The list last read; empty when nothing is kept.
    public List<T> getCached() {
        final List<T> list = cached;
        return list != null ? list : Collections.<T>emptyList();
    }

    public Single<List<T>> load() {
        return loadLooks().doOnSuccess(list -> {
            if (isCacheable()) {
                cached = Collections.unmodifiableList(new ArrayList<>(list));
            }
        });
    }
}
