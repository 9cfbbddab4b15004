/*
 * Lists every camera the device reports, by id, as front or back with its orientation, on the
 * shared text screen.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.hardware.Camera;
import android.os.Bundle;

/**
 * Debug screen from the test settings: each camera of the device, its facing and orientation.
 */
public class ShowAllCameraInfoActivity extends TestInfoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        // One info object serves all ids; each getCameraInfo call overwrites it.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            text.append("Camera ").append(id)
                    .append(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? ": front" : ": back")
                    .append(", orientation ").append(info.orientation).append('\n');
        }
        // With no cameras the text stays empty, so the fallback shows.
        showText(text.length() > 0 ? text : "No camera");
    }
}
