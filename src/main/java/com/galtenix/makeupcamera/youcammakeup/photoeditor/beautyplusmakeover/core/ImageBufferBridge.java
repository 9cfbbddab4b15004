package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core;

import android.graphics.Bitmap;

import com.cyberlink.youcammakeup.jniproxy.ImageBuffer;

/**
 * Turns the engine's image buffers into pictures to show.
 */
public final class ImageBufferBridge {
    private ImageBufferBridge() {
    }

    // An ARGB copy of the buffer; null for an empty buffer.
    public static Bitmap toBitmap(ImageBuffer buffer) {
        return buffer != null && buffer.getBitmap() != null ? buffer.getBitmap().copy(Bitmap.Config.ARGB_8888, false) : null;
    }
}
