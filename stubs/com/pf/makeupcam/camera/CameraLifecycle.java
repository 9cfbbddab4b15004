// Stand-in for the outside library com.pf.makeupcam: ties the camera's helpers to the activity; release lets them go.
package com.pf.makeupcam.camera;

import android.app.Activity;

public class CameraLifecycle {
    private Activity activity;

    public CameraLifecycle(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void release() {
        activity = null;
    }
}
