package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.GpuBenchmarkActivity;
import com.pf.makeupcam.camera.EffectPipeline;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens the live camera the way the user does: the launcher's Makeup Cam tile, on a device with a front camera. */
public final class LiveCamera {
    private LiveCamera() {
    }

    public static CameraActivity open() throws Exception {
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_camera).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
        return start(opened);
    }

    /**
     * Starts the camera screen an intent opens, on a phone whose front camera is mounted sideways, as
     * phones' are: the user allows what its prompt asks, and the speed test it starts the first time
     * runs and comes back.
     */
    public static CameraActivity start(Intent opened) throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, opened).setup();
        if (allowAsked(screen.get())) {
            // The prompt going away resumes the screen.
            screen.pause().resume();
        }
        Intent benchmark = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (benchmark != null) {
            assertEquals(GpuBenchmarkActivity.class.getName(), benchmark.getComponent().getClassName());
            Robolectric.buildActivity(GpuBenchmarkActivity.class, benchmark).setup();
            screen.pause().resume();
        }
        // The device is closed and opened again on the camera's own thread: that work is done first.
        FutureTask<Void> settled = new FutureTask<>(() -> null);
        EffectPipeline.CAMERA_EXECUTOR.execute(settled);
        settled.get(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** The user allows what the screen's permission prompt asks; false when it asked nothing. */
    public static boolean allowAsked(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked == null) {
            return false;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Holds a picture of one brightness up to the camera, whose device sends frames of it (NV21). */
    public static void showFrames(CameraActivity camera, int brightness) throws Exception {
        LiveMakeupCtrl live = camera.getLiveCameraCtrl().getEffectPipeline().getLiveMakeupCtrl();
        Await.until("the camera device open", () -> live.getCamera() != null);
        Camera.Size size = live.getCamera().getParameters().getPreviewSize();
        for (int i = 0; i < 3; i++) {
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, 0, size.width * size.height, (byte) brightness);
            Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
            shadowOf(live.getCamera()).invokePreviewCallback(frame);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The screen as it is drawn. */
    public static Bitmap screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        return shot;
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
