package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

public class HairCameraActivity extends CameraActivity {
    @Override
    protected void onPause() {
        super.onPause();
        // Runs after the parent's pause handling and marks this view paused by name.
        Globals.getInstance().setPausedView("hairDyeCameraView");
    }
}
