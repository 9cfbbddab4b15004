/*
 * Hosts the acne camera screen. On create it decides once whether the app still needs its splash
 * or setup; if so, it only does base creation, and back and pause go straight to the base class.
 * Otherwise it shows the layout, asks for camera permission, and adds an AcneCamFragment only
 * after the permission is granted. If permission is denied, the activity finishes. Back presses
 * and new intents go to that fragment once it exists, and pausing sends a background analytics
 * event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKAcneCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PermissionHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SplashActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.Log;

public class AcneCamActivity extends BaseFragmentActivity {
    private boolean isRedirecting;
    private AcneCamFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // True when either the splash is not done or setup is not complete; it is set before
        // super.onCreate and stays fixed, so each override below can check it.
        isRedirecting = !SplashActivity.isSplashDone(this) || !SplashActivity.isSetupComplete(this);

        // Saved state is not passed on, so fragments are not restored.
        if (isRedirecting) {
            super.onCreate(null);
            return;
        }
        super.onCreate(null);
        Log.info("AcneCamActivity", "Create");
        setContentView(R.layout.activity_acne_cam);
        // The fragment is created only inside the granted callback, so it stays null until
        // permission arrives; that is why handleBack and onNewIntent check for null.
        requestCameraPermission(new Runnable() {
            @Override
            public void run() {
                fragment = new AcneCamFragment();
                // The callback runs later on the main thread, possibly after state has been saved,
                // where a plain commit would throw IllegalStateException.
                getSupportFragmentManager().beginTransaction().add(R.id.cameraLayout, fragment).commitAllowingStateLoss();
            }
        });
    }

    private void requestCameraPermission(@Nullable final Runnable onGranted) {
        final PermissionRequest request = createPermissionBuilder().build();
        // Results are observed on the main thread; CameraCtrl is told about the grant before
        // onGranted runs, so camera-side setup comes before the fragment is created.
        request.observe().subscribe(new PermissionRequest.PermissionCallback(request) {
            @Override
            public void onGranted() {
                CameraCtrl.onPermissionsGranted(AcneCamActivity.this, request);
                if (onGranted != null) {
                    onGranted.run();
                }
            }

            @Override
            public void onDenied() {
                finish();
            }
        }, RxSchedulers.mainThread);
    }

    private PermissionRequest.PermissionRequestBuilder createPermissionBuilder() {
        // The request combines the camera-failure message, the permissions and rationale supplied
        // by CameraCtrl, and LauncherActivity as the fallback screen.
        return PermissionHelper.createRequest(this, R.string.permission_camera_fail)
                .withPermissions(CameraCtrl.getRequiredPermissions())
                .withRationale(CameraCtrl.getRationale())
                .withFallback(LauncherActivity.class);
    }

    @Override
    public void handleBack() {
        if (isRedirecting) {
            super.handleBack();
            return;
        }
        // While no fragment exists, back is swallowed rather than passed to super; the fragment's
        // boolean result is ignored.
        if (fragment != null) {
            fragment.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        if (isRedirecting) {
            super.onPause();
            return;
        }
        super.onPause();
        YMKAcneCamEvent.create("enter_background").send();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (fragment != null) {
            fragment.onNewIntent(intent);
        }
    }
}
