/*
 * A camera activity marked as the hair camera through an extra on its launch intent. Each time it
 * pauses, it records the hair-dye camera view as the paused view, after the base class's pause
 * handling has run.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;

public class HairCameraActivity extends CameraActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The camera and its panels tell the hair camera by its intent (CameraCtrl.isHairCam).
        getIntent().putExtra(CameraCtrl.EXTRA_HAIR_CAM, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Globals.getInstance().setPausedView("hairDyeCameraView");
    }
}
