package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;

/**
 * Reads an image file into an edit buffer.
 */
public final class ImageBufferLoader {
    private ImageBufferLoader() {
    }

    // Null when the file can't be decoded. A downsized load halves the size until it is at most
    // 1024 px on its long side.
    public static ImageEditRequest load(String path, boolean downsize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        if (downsize) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 1024) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new ImageEditRequest(bitmap);
    }
}
