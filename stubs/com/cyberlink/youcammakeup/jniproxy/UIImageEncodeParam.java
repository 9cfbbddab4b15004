// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): how the image codec encodes.
package com.cyberlink.youcammakeup.jniproxy;

public class UIImageEncodeParam {
    private final int quality;
    private final UIImageOrientation orientation;

    public UIImageEncodeParam(int quality, UIImageOrientation orientation) {
        this.quality = quality;
        this.orientation = orientation;
    }

    public int getQuality() {
        return quality;
    }

    public UIImageOrientation getOrientation() {
        return orientation;
    }

    // The codec writes JPEG only.
    public UIImageFormat getFormat() {
        return UIImageFormat.FORMAT_JPEG;
    }
}
