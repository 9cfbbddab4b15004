// Stand-in for the outside library com.pf.makeupcam: focuses the camera where the user taps and shows the spot on a FocusAreaView. It keeps the camera and facing it is given.
package com.pf.makeupcam.camera;

import android.hardware.Camera;

public class CameraFocusHelper {
    private final CameraLifecycle lifecycle;
    private final FocusAreaView focusAreaView;
    private Camera camera;
    private boolean backCamera;

    public CameraFocusHelper(CameraLifecycle lifecycle, FocusAreaView focusAreaView) {
        this.lifecycle = lifecycle;
        this.focusAreaView = focusAreaView;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    // Only the back camera focuses on a tap; the front one has a fixed focus.
    public void setBackCamera(boolean backCamera) {
        this.backCamera = backCamera;
    }

    public boolean isBackCamera() {
        return backCamera;
    }
}
