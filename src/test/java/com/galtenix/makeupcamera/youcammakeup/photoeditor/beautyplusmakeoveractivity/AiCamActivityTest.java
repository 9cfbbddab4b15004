package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCamera;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiCamActivityTest {

    @Test
    public void aPosterShotOpensTheMakeupCameraOnTheLookTheServiceFoundForIt() throws Exception {
        // The app starts (its start asks the service for the AI server), then a deep link opens the AI camera.
        StartApp.launch(StartApp.startIntent());
        // The start installs the content set's SKUs in the background.
        Await.until("the look's SKUs installed", () -> PanelDataCenter.getPaletteIdOfSku("sku-lipstick-2") != null
                && PanelDataCenter.getPaletteIdOfSku("sku-blush-1") != null);
        // The c_id extra rides on the link and has to come back unchanged in the back-target
        // intent checked below.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/aicam"))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class)
                .putExtra("c_id", "poster-look");
        Activity aiCam = StartApp.launch(link);
        assertTrue(aiCam instanceof AiCamActivity);
        assertTrue(LiveCamera.allowAsked(aiCam));

        aiCam.findViewById(R.id.ai_cam_shot_button).performClick();
        Intent next = null;
        // The shot's answer arrives asynchronously, so each round idles the main looper by 100 ms
        // and sleeps 50 ms of real time, for up to 100 rounds, stopping as soon as an activity
        // start is recorded.
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("look-1", next.getStringExtra("Guid"));
        // The key for the back target is read from a string resource, so the test uses the same
        // key as the app.
        Intent back = next.getParcelableExtra(aiCam.getString(R.string.BACK_TARGET_INTENT));
        assertEquals(AiCamActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("poster-look", back.getStringExtra("c_id"));

        // The camera it opens puts the look on once its frames run.
        CameraActivity camera = LiveCamera.start(next);
        LiveCamera.showFrames(camera, 180);
        // Success is measured by the palette guids now applied for each beauty mode, not by the
        // SKU ids that were installed.
        Await.until("the look's lipstick and blush on", () -> "pal-lipstick-2-1".equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.LIP_STICK))
                && "pal-blush-1-1".equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.BLUSH)));
    }
}

