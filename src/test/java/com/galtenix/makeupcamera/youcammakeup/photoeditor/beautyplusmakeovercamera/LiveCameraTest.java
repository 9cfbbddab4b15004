package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.BlushPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging.PremiumLookPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCameraTest {

    @Test
    public void theMakeupCamTileOpensTheLiveCameraWhoseFeatureBarSwitchesPanels() throws Exception {
        CameraActivity camera = LiveCamera.open();
        // The screen's presenter built the live controller and showed the camera the intent opened.
        assertTrue(camera.getLiveCameraCtrl().isCameraEnabled());
        assertTrue(LiveCamera.showPanel(camera, "Blush") instanceof BlushPanel);
        assertTrue(LiveCamera.showPanel(camera, "Looks") instanceof PremiumLookPanel);
    }
}
