package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.app.Activity;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.ymk.model.BeautyMode;

/**
 * The "more" button of a feature panel (R.id.moreButtonView), which opens the store list of the
 * panel's feature.
 */
public class MenuUnit {
    private final View button;

    // The feature names the panel the button belongs to; the panel's click listener opens its list.
    public MenuUnit(Activity activity, BeautyMode beautyMode) {
        this.button = activity.findViewById(R.id.moreButtonView);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setVisibility(int visibility) {
        button.setVisibility(visibility);
    }
}
