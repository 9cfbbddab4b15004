package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.cyberlink.youcammakeup.jniproxy.UIImageOrientation;

/**
 * Turns a rendered photo into the picture a look keeps: around the face, optionally mirrored.
 */
public final class BitmapTransformer {
    private BitmapTransformer() {
    }

    /**
     * cropToFace keeps the square around the face (twice its size, inside the photo); an empty
     * face keeps the whole photo. mirror flips it left to right. The source is left as it is.
     */
    public static Bitmap transform(Bitmap source, Rect face, UIImageOrientation orientation, boolean cropToFace, boolean mirror) {
        Rect area = new Rect(0, 0, source.getWidth(), source.getHeight());
        if (cropToFace && face != null && !face.isEmpty()) {
            int side = Math.min(Math.max(face.width(), face.height()) * 2, Math.min(source.getWidth(), source.getHeight()));
            int left = Math.max(0, Math.min(face.centerX() - side / 2, source.getWidth() - side));
            int top = Math.max(0, Math.min(face.centerY() - side / 2, source.getHeight() - side));
            area.set(left, top, left + side, top + side);
        }
        Matrix matrix = new Matrix();
        if (mirror) {
            matrix.postScale(-1f, 1f);
        }
        return Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height(), matrix, true);
    }
}
