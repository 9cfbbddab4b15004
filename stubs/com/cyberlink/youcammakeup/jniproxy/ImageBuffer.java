// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

// Holds the pixels in a Bitmap where the engine keeps a native buffer.
public class ImageBuffer extends UIImageBuffer {
    private Bitmap bitmap;

    public ImageBuffer() {
    }

    public ImageBuffer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getWidth() {
        return this.bitmap == null ? 0 : this.bitmap.getWidth();
    }

    public long getHeight() {
        return this.bitmap == null ? 0 : this.bitmap.getHeight();
    }

    // Loads the file into the existing buffer size; false when the file can't be decoded.
    public boolean loadFromFile(String path) {
        Bitmap decoded = BitmapFactory.decodeFile(path);
        if (decoded == null) {
            return false;
        }
        if (this.bitmap != null && (decoded.getWidth() != this.bitmap.getWidth() || decoded.getHeight() != this.bitmap.getHeight())) {
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, this.bitmap.getWidth(), this.bitmap.getHeight(), true);
            decoded.recycle();
            decoded = scaled;
        }
        this.bitmap = decoded;
        return true;
    }

    // Drops this handle only; the pixels stay with whoever else holds the Bitmap.
    public void release() {
        this.bitmap = null;
    }
}
