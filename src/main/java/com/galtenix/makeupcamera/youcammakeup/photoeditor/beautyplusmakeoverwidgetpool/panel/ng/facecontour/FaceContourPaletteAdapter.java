package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * What the face contour swatches show, shared by the editor's and the camera's palettes.
 */
public final class FaceContourPaletteAdapter {
    /**
     * The dot pictures of the swatches, decoded once per drawable id.
     */
    public static final LruCache<Integer, Bitmap> bitmapCache = new LruCache<Integer, Bitmap>(16) {
        @Override
        protected Bitmap create(Integer resId) {
            return BitmapFactory.decodeResource(Globals.getApplication().getResources(), resId);
        }
    };

    private FaceContourPaletteAdapter() {
    }

    public static List<YMKPrimitiveData.ColorValues> getColors(BaseItemAdapter.PaletteItem item) {
        return item.getSkuItem().getColors();
    }

    public static String getName(BaseItemAdapter.PaletteItem item) {
        return item.getSkuItem().getName();
    }
}
