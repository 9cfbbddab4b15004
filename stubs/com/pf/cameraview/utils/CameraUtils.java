// Stand-in for the outside library com.pf.cameraview: chooses the camera to open for a screen.
package com.pf.cameraview.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public final class CameraUtils {

    public static final class CameraParams {
        public final boolean frontFacing;

        public CameraParams(boolean frontFacing) {
            this.frontFacing = frontFacing;
        }
    }

    private CameraUtils() {
    }

    /**
     * The front camera when the device has one, otherwise the back one.
     */
    public static CameraParams getCameraParams(Activity activity) {
        boolean front = activity != null
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        return new CameraParams(front);
    }

    /** The id of the first camera facing the given way (a Camera.CameraInfo facing), else 0. */
    public static int getCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }
}
