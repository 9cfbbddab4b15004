package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.res;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * The attribute sets of the app's own views, in the order their readers index them.
 */
public final class Styleable {
    /**
     * ExtrasItemView: 0 icon, 1 label, 2 mode, 3 text colour.
     */
    public static final int[] ExtrasItemViewArgs = R.styleable.ExtrasItemView;

    private Styleable() {
    }
}
