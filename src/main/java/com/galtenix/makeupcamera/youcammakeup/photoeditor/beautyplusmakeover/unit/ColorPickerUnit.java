package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.view.View;

import com.pf.ymk.model.BeautyMode;

/**
 * The "more" button of a panel that opens the store of the panel's feature.
 */
public class ColorPickerUnit {
    private final View button;

    // The button of the given feature's panel.
    public ColorPickerUnit(View button, BeautyMode beautyMode) {
        this.button = button;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
