// Stand-in for the outside library com.cyberlink.youcammakeup.jniproxy (native makeup engine): the orientation the engine exports an image in.
package com.cyberlink.youcammakeup.jniproxy;

public enum UIImageOrientation {
    ImageRotate0,
    ImageRotate90,
    ImageRotate180,
    ImageRotate270;

    // A rotation in degrees (0, 90, 180 or 270; others count as none).
    public static UIImageOrientation ofDegrees(int degrees) {
        switch (degrees) {
            case 90:
                return ImageRotate90;
            case 180:
                return ImageRotate180;
            case 270:
                return ImageRotate270;
            default:
                return ImageRotate0;
        }
    }
}
