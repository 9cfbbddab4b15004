/*
 * Commits the current image's edit as a new image state. commit gathers the current image id, the
 * edit request cached for it and the edit view, and returns false if any is missing; it then
 * merges the subclass's flags into the shared DataEditCenter and rebuilds an ImageStateInfo from
 * the subclass's current state. Subclasses supply the state to copy, the beauty mode, whether an
 * edit is in progress, and the final step that stores the built state.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.support.annotation.NonNull;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenterHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.pf.common.check.ActivityHelper;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

public abstract class BaseDirtyWorkUnit {
    final EditViewActivity.EditViewBase activityRef;

    public BaseDirtyWorkUnit(EditViewActivity.EditViewBase activityRef) {
        this.activityRef = ActivityHelper.checkNotNull(activityRef);
    }

    /**
     * Returns false without storing anything when the edit view is gone, no request is cached for
     * the current image id, the image viewer is null, or the subclass has no state; otherwise it
     * returns whatever commitState returns.
     */
    public final boolean commit() {
        final long id = StatusManager.getInstance().getImageId();
        final ImageEditRequest request = ViewEngine.getInstance().getCache(id);
        final EditViewActivity activity = activityRef.getEditView();

        if (activity == null || request == null) return false;

        if (activity.getImageViewer() == null) return false;

        // The subclass state is read before the flags below change, and those flags are written
        // even when this state then turns out null and commit returns false.
        final ImageStateInfo imageState = getImageState();
        final DataEditCenterHolder dataEditCenterHolder = Stylist.getInstance().getDataEditCenterHolder();
        final DataEditCenter dataEditCenter = dataEditCenterHolder.getDataEditCenter();
        // Editing turns the edited flag on, while not editing keeps its current value. The
        // saved-to-look flag can only be turned on here, never cleared.
        dataEditCenter.setModified(dataEditCenter.isModified() || isEditing());
        dataEditCenter.setSaveToLook(dataEditCenter.isSaveToLook() || getBeautyMode().shouldBeSavedToLook());

        if (imageState == null) {
            Log.error("BaseDirtyWorkUnit", "commit, curState is null", new NotAnError());
            return false;
        }

        // Id, edit type and edit mode come from the current request; every other field is copied
        // from the subclass's state, and the shared holder is attached so the new state carries
        // the updated flags.
        return commitState(request,
                ImageStateInfo.builder()
                        .withId(id)
                        .withEditType(request.getEditType())
                        .withEditMode(request.getEditMode())
                        .withLayers(imageState.layers)
                        .withPatternState(imageState.getPatternState())
                        .withSkuSetState(imageState.getSkuSetState())
                        .withBrushState(imageState.getBrushState())
                        .withCanvas(imageState.getCanvas())
                        .withMask(imageState.mask)
                        .withMaskState(imageState.getMaskState())
                        .withDataEditCenter(dataEditCenterHolder)
                        .withLook(imageState.getLook())
                        .withProductState(imageState.getProductState())
                        .build());
    }

    /**
     * May return null; commit then logs and returns false.
     */
    protected abstract ImageStateInfo getImageState();

    protected abstract boolean commitState(@NonNull ImageEditRequest request, @NonNull ImageStateInfo imageStateInfo);

    protected abstract BeautyMode getBeautyMode();

    protected abstract boolean isEditing();
}
