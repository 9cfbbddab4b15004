/*
 * Hosts a camera fragment that is added only after camera permissions are granted; if they are
 * denied, the activity finishes. A new intent requests permissions again without adding another
 * fragment, then replaces the stored intent. Activity results are passed on to the fragment, and
 * resumeCamera restarts it, but both do so only once it exists.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PermissionHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraFragment;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.Log;

public final class AiCamActivity extends BaseFragmentActivity {


    /**
     * Stays null until permissions are granted, so every use is null-checked.
     */
    private CameraFragment cameraFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null stops saved fragment state from being restored, so a recreated activity
        // never keeps an old CameraFragment next to the new one.
        super.onCreate((Bundle)null);
        Log.debug("AiCamActivity", "Create");
        setContentView(R.layout.activity_skin_care);
        requestCameraPermission(() -> this.initCameraFragment());
    }

    private void initCameraFragment() {
        cameraFragment = new CameraFragment();
        // commitAllowingStateLoss avoids an exception if the grant callback arrives after state
        // has been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.cameraLayout, cameraFragment)
                .commitAllowingStateLoss();
    }

    private PermissionRequest.PermissionRequestBuilder createPermissionRequest() {
        return PermissionHelper
                .builder(this, R.string.permission_camera_fail)
                .requiredPermissions(CameraCtrl.getRequiredPermissions())
                .optionalPermissions(CameraCtrl.getOptionalPermissions())
                .redirectOnDenied(LauncherActivity.class);
    }

    public void resumeCamera() {
        if (cameraFragment != null) {
            cameraFragment.startCamera();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.debug("AiCamActivity", "NewIntent");
        super.onNewIntent(intent);
        // A null callback means only the shared grant handling runs; the fragment already added in
        // onCreate is not added twice.
        requestCameraPermission(null);
        // Stored after the request so later getIntent calls return the new intent.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.verbose("AiCamActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (this.cameraFragment != null) {
            this.cameraFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void requestCameraPermission(final Runnable onGranted) {
        final PermissionRequest permissionRequest = createPermissionRequest().build();
        // The callback runs on the main thread, where the fragment transaction in
        // initCameraFragment must happen.
        permissionRequest.request().subscribe(new PermissionRequest.PermissionCallback(permissionRequest) {
            @Override
            public void onGranted() {
                CameraCtrl.handlePermissionGranted(AiCamActivity.this, permissionRequest);
                if (onGranted != null) {
                    onGranted.run();
                }

            }

            @Override
            public void onDenied() {
                // Any denial ends this screen; the builder names LauncherActivity as the redirect
                // target.
                AiCamActivity.this.finish();
            }
        }, RxSchedulers.MAIN_THREAD);
    }
}
