package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine;

import android.graphics.Bitmap;

import com.cyberlink.youcammakeup.jniproxy.ImageBuffer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.pf.ymk.model.BeautyMode;

/**
 * An image buffer being edited. The pixels live in a Bitmap; each getImageBuffer call hands out a
 * new handle onto them, which the caller may release without freeing the pixels.
 */
public class ImageEditRequest {
    private Bitmap bitmap;
    // The history a step of this edit goes to, and the feature editing it.
    private ImageStateInfo.Type editType = ImageStateInfo.Type.GLOBAL;
    private BeautyMode editMode = BeautyMode.UNDEFINED;

    public ImageEditRequest() {
    }

    public ImageEditRequest(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void createBuffer(long width, long height, long bytesPerPixel) {
        release();
        // Only 4-byte pixels are kept, which is what every caller asks for.
        this.bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
    }

    public void createBufferFromImageBuffer(ImageEditRequest source) {
        release();
        if (source != null && source.bitmap != null) {
            this.bitmap = source.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public void createBufferFromBitmap(Bitmap source) {
        release();
        if (source != null) {
            this.bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public void copyToBitmap(Bitmap target) {
        if (this.bitmap == null) {
            return;
        }
        new android.graphics.Canvas(target).drawBitmap(this.bitmap, 0f, 0f, null);
    }

    // The request takes the buffer's pixels (not a copy); null leaves it empty.
    public void setImageBuffer(ImageBuffer buffer) {
        this.bitmap = buffer != null ? buffer.getBitmap() : null;
    }

    // Draws the buffer's image into target.
    public void renderTo(Bitmap target) {
        copyToBitmap(target);
    }

    // A live camera frame as the buffer's image: the brightness of its NV21 bytes, in grey.
    public void setSource(com.pf.makeupcam.camera.LiveMakeupCtrl.Frame frame) {
        if (frame == null || frame.data == null || frame.data.length < frame.width * frame.height) {
            return;
        }
        int[] pixels = new int[frame.width * frame.height];
        for (int i = 0; i < pixels.length; ++i) {
            int y = frame.data[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        this.bitmap = Bitmap.createBitmap(pixels, frame.width, frame.height, Bitmap.Config.ARGB_8888);
    }

    // Takes the bitmap as the buffer's image, without a copy.
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ImageBuffer getImageBuffer() {
        return this.bitmap == null ? null : new ImageBuffer(this.bitmap);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public long getWidth() {
        return this.bitmap == null ? 0 : this.bitmap.getWidth();
    }

    public long getHeight() {
        return this.bitmap == null ? 0 : this.bitmap.getHeight();
    }

    // Drops the reference; the pixels are freed by the collector once nobody holds them.
    public void release() {
        this.bitmap = null;
    }

    // Frees the pixels at once.
    public void recycle() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = null;
    }

    public ImageStateInfo.Type getEditType() {
        return editType;
    }

    public BeautyMode getEditMode() {
        return editMode;
    }
}
