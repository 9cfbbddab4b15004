package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.utility.ResourceUtils;

/**
 * The photo the colour picker picks colours from. A session change forgets it, so the next
 * session starts without a photo.
 */
public final class PhotoChooser {
    private static volatile String photoPath;

    private PhotoChooser() {
    }

    public static void setPhotoPath(String path) {
        photoPath = path;
    }

    public static String getPhotoPath() {
        return photoPath;
    }

    public static void reset() {
        photoPath = null;
    }

    /** Spaces the thumbnails of chosen photos in a row. */
    public static final class ThumbnailDecoration extends RecyclerView.ItemDecoration {
        private final int spacing = ResourceUtils.getDimensionPixelSize(R.dimen.t4dp);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }
}
