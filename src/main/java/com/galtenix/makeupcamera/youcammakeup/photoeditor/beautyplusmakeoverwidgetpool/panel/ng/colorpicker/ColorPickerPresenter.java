package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker;

import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.pf.ymk.model.YMKPrimitiveData;

/**
 * The new colour picker's buttons under the adjuster: the edit data they work on, "use the
 * current colour", and the colour of the edit picked again.
 */
final class ColorPickerPresenter {
    interface Callback {
        void onUseCurrentColor();

        void onColorPicked(YMKPrimitiveData.ColorValues color);
    }

    private final View rootView;
    private DataEditCenter editData;
    private Callback callback;

    ColorPickerPresenter(View rootView) {
        this.rootView = rootView;
    }

    DataEditCenter getEditData() {
        return editData;
    }

    void setEditData(DataEditCenter editData) {
        this.editData = editData;
    }

    // The close button uses the colour set in the adjuster; a long press on it picks the edit's
    // own colour again.
    void setCallback(Callback callback) {
        this.callback = callback;
        View close = rootView != null ? rootView.findViewById(R.id.editingNewColorPickerCloseButton) : null;
        if (close == null) {
            return;
        }
        close.setOnClickListener(v -> this.callback.onUseCurrentColor());
        close.setOnLongClickListener(v -> {
            DataEditCenter.ColorEditData edit = editData != null ? editData.getColorEditData() : null;
            if (edit == null || edit.getColors().isEmpty()) {
                return false;
            }
            this.callback.onColorPicked(edit.getColors().get(0));
            return true;
        });
    }
}
