// Stand-in for the outside library com.pf.cameraview: receives the stages of a picture capture.
package com.pf.cameraview.utils;

public interface PictureCallback {
    void onShutter();

    void onRawPicture(byte[] data);

    void onPicture(byte[] data);
}
