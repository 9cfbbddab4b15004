package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens the live camera the way the user does: the launcher's Makeup Cam tile, on a device with a front camera. */
public final class LiveCamera {
    private LiveCamera() {
    }

    public static CameraActivity open() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_camera).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        return camera;
    }

    /** Taps the feature bar's button of the title; the panel then shown. */
    public static Fragment showPanel(android.support.v4.app.FragmentActivity camera, String title) {
        ViewGroup bar = (ViewGroup) ((ViewGroup) camera.findViewById(R.id.liveCameraCategoryContainer)).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (title.contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                bar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return camera.getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer);
    }
}
