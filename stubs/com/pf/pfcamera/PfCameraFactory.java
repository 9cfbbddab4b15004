// Stand-in for the outside camera library com.pf.pfcamera: the camera APIs it can drive.
package com.pf.pfcamera;

public final class PfCameraFactory {
    private PfCameraFactory() {
    }

    /** The platform camera API a camera is opened with; stored by its ordinal. */
    public enum CameraLibrary {
        CAMERA_1,
        CAMERA_2
    }
}
