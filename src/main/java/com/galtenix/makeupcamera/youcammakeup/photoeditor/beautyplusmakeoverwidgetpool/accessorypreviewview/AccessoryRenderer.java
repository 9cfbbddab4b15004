package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.accessorypreviewview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.AccessorySet;

/**
 * Draws an accessory image onto a photo.
 */
public final class AccessoryRenderer {
    private AccessoryRenderer() {
    }

    // The accessory is scaled by its slider value about the photo's centre. Nothing is drawn
    // without an accessory image.
    public static void draw(Bitmap target, Bitmap accessoryImage, AccessorySet.Accessory accessory) {
        if (target == null || accessoryImage == null || accessory == null) {
            return;
        }
        float scale = accessory.slider != null ? accessory.slider.getValue() : 1f;
        Matrix matrix = new Matrix();
        matrix.postTranslate(-accessoryImage.getWidth() / 2f, -accessoryImage.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postTranslate(target.getWidth() / 2f, target.getHeight() / 2f);
        new Canvas(target).drawBitmap(accessoryImage, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
