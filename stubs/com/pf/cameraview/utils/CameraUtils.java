// Stand-in for the outside library com.pf.cameraview: chooses the camera to open for a screen.
package com.pf.cameraview.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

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
}
