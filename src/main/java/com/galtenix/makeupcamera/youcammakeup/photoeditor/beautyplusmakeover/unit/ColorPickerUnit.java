package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.ymk.model.BeautyMode;

/**
 * The "more" button of a panel that opens the store of the panel's feature.
 */
public class ColorPickerUnit {
    private final View button;

    // The button of the given feature's panel.
    public ColorPickerUnit(View button, BeautyMode beautyMode) {
        // A panel may hand its whole view: the button is the "more" button in it.
        View more = button.findViewById(R.id.moreButtonView);
        this.button = more != null ? more : button;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    // The button shows only where the feature has a store to open.
    public void setVisibility(int visibility) {
        button.setVisibility(visibility);
    }
}
