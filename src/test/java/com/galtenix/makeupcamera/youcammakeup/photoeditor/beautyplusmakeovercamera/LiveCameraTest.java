/*
 * Robolectric tests with native graphics drive the live makeup camera through the LiveCamera
 * helper. LiveCamera.open starts a CameraActivity, showFrames feeds it frames, screenshot captures
 * the window, and showPanel picks a feature-bar tab and returns its panel fragment. Each test
 * opens its own screen. One checks that frames reach the live makeup controller and get drawn, and
 * that the tabs switch panels. Another advances the main looper's clock before pressing back and
 * reads the sent stay-time event. The third points the content-service host property at
 * Await.deadHost() and restores it afterwards.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.BaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.BlushPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging.PremiumLookPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCameraTest {

    @Test
    public void theMakeupCamTileOpensTheLiveCameraWhoseFeatureBarSwitchesPanels() throws Exception {
        CameraActivity camera = LiveCamera.open();
        // The screen's presenter built the live controller and showed the camera the intent opened.
        assertTrue(camera.getLiveCameraCtrl().isCameraEnabled());

        // What the user allowed opened the device: its frames reach the live makeup, and the live view draws them.
        LiveCamera.showFrames(camera, 200);
        // A frame count above zero shows that frames reached the live makeup controller before the
        // pixel is sampled.
        assertTrue(camera.getLiveCameraCtrl().getEffectPipeline().getLiveMakeupCtrl().getFrameCount() > 0);
        View live = camera.findViewById(R.id.cameraGLSurfaceView);
        // getLocationInWindow fills at with the view's left and top in window coordinates, so
        // adding half the width and height gives the view's centre pixel in the screenshot.
        int[] at = new int[2];
        live.getLocationInWindow(at);
        Bitmap screen = LiveCamera.screenshot(camera);
        assertEquals(Color.rgb(200, 200, 200), screen.getPixel(at[0] + live.getWidth() / 2, at[1] + live.getHeight() / 2));

        Fragment blush = LiveCamera.showPanel(camera, "Blush");
        assertTrue(blush instanceof BlushPanel);
        // The panel shows over the live view with the feature bar and the back button.
        assertTrue(blush.getView().isShown());
        assertTrue(camera.findViewById(R.id.liveCameraCategoryContainer).isShown());
        assertTrue(camera.findViewById(R.id.backButton).isShown());
        // The panel's close button shows its picture.
        assertNotNull(((ImageView) blush.getView().findViewById(R.id.livePanelCloseBtnContainer).findViewById(R.id.live_cam_close_button_icon_image)).getDrawable());
        assertTrue(LiveCamera.showPanel(camera, "Looks") instanceof PremiumLookPanel);
    }

    @Test
    public void leavingTheCameraByItsBackButtonSendsHowLongTheUserStayed() throws Exception {
        CameraActivity camera = LiveCamera.open();
        // The stay_seconds value of "90" expected below is measured against this 90 seconds of
        // main-looper clock.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        camera.findViewById(R.id.backButton).performClick();
        // If several stay-time events were sent, the last one wins; if none was sent, stay stays
        // null and the assertion throws a NullPointerException.
        BaseEvent stay = null;
        for (BaseEvent event : BaseEvent.getSentEvents()) {
            if ("YMK_Makeup_Stay_Time".equals(event.getName())) {
                stay = event;
            }
        }
        assertEquals("90", stay.getParams().get("stay_seconds"));
    }

    @Test
    public void theMakeupCamOpensWithTheContentServiceDown() throws Exception {
        // The previous value is saved so that the finally block can put it back for later tests in
        // the same JVM.
        String host = System.getProperty(YMKNetworkAPI.HOST_PROPERTY);
        System.setProperty(YMKNetworkAPI.HOST_PROPERTY, Await.deadHost());
        try {
            CameraActivity camera = LiveCamera.open();
            // The looks panel the camera starts on checks the bought looks off the main thread.
            assertTrue(LiveCamera.showPanel(camera, "Looks") instanceof PremiumLookPanel);
            assertTrue(camera.findViewById(R.id.liveCameraCategoryContainer).isShown());
            // The screen must not start finishing because the content host failed.
            assertFalse(camera.isFinishing());
        } finally {
            // System.setProperty rejects a null value, so a property that was unset is restored by
            // clearing it.
            if (host == null) {
                System.clearProperty(YMKNetworkAPI.HOST_PROPERTY);
            } else {
                System.setProperty(YMKNetworkAPI.HOST_PROPERTY, host);
            }
        }
    }
}
