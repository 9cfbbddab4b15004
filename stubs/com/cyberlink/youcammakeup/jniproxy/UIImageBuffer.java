// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): an image as the image codec takes it.
package com.cyberlink.youcammakeup.jniproxy;

import android.graphics.Bitmap;

public abstract class UIImageBuffer {
    public abstract Bitmap getBitmap();

    public abstract long getWidth();

    public abstract long getHeight();
}
