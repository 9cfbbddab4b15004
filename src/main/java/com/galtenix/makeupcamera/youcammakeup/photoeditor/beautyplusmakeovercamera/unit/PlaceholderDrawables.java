package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.unit;

import android.support.annotation.DrawableRes;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * Drawables the camera's item lists show until an item's own image is loaded.
 */
public final class PlaceholderDrawables {

    private PlaceholderDrawables() {
    }

    @DrawableRes
    public static int getThumbnailPlaceholder() {
        return R.drawable.camera_thumbnail_placeholder;
    }
}
