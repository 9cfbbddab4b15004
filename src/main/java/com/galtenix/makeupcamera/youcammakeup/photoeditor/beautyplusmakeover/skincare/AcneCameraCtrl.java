package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare;

import android.app.Activity;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHost;
import com.pf.makeupcam.camera.GPUImageCameraView;

/**
 * The acne camera's controller: the skin camera's, on the acne camera's screen.
 */
public class AcneCameraCtrl extends SkinCareCtrl {
    public AcneCameraCtrl(Activity activity, ActivityHost host, View rootView, GPUImageCameraView cameraView, CameraCtrlCallback callback) {
        super(activity, host, rootView, cameraView, callback);
    }
}
