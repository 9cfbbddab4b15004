/*
 * Hosts a camera fragment in the barcode layout, but only once camera permissions are granted.
 * onCreate requests permissions, and on a grant it places a new CameraFragment2 into cameraLayout.
 * A denial finishes the activity. A new intent requests permissions again without creating another
 * fragment. stopCameraPreview forwards to the fragment only once one exists.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PermissionHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraFragment2;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.RxHandlers;
import com.pf.common.utility.Log;

public class BarcodeCamActivity extends BaseFragmentActivity {
    private final static String TAG = "BarcodeCamActivity";
    /**
     * Stays null until a permission grant has run initCameraFragment, which is why
     * stopCameraPreview checks it.
     */
    private CameraFragment2 cameraFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "onCreate");

        setContentView(R.layout.activity_barcode);
        final BarcodeCamActivity act = this;
        // The fragment is created only inside the grant callback, never directly in onCreate.
        requestCameraPermission(() -> act.initCameraFragment());
    }

    private void initCameraFragment() {
        cameraFragment = new CameraFragment2();
        // replace swaps out any fragment already in cameraLayout. commitAllowingStateLoss lets the
        // commit go through even if the asynchronous grant arrives after the activity saved its
        // state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.cameraLayout, cameraFragment)
                .commitAllowingStateLoss();
    }

    public void stopCameraPreview() {
        if (cameraFragment != null)
            cameraFragment.stopPreview();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.debug(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Passing null means a grant only runs CameraCtrl.onPermissionGranted and keeps the
        // existing fragment. setIntent then makes getIntent return the new intent.
        requestCameraPermission(null);
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.info(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestCameraPermission(final Runnable onGranted) {
        final PermissionRequest permissionRequest = createPermissionRequest().build();
        permissionRequest.request()
                .subscribe(new PermissionRequest.PermissionCallback(permissionRequest) {
                    @Override
                    public void onPermissionsGranted() {
                        // CameraCtrl is notified before the optional onGranted action runs.
                        CameraCtrl.onPermissionGranted(BarcodeCamActivity.this, permissionRequest);
                        if (onGranted != null) {
                            onGranted.run();
                        }
                    }

                    @Override
                    public void onPermissionsDenied() {
                        // Without the permissions the activity closes instead of showing an empty
                        // camera area.
                        BarcodeCamActivity.this.finish();
                    }
                }, RxHandlers.DEFAULT);
    }

    /**
     * Combines CameraCtrl's primary and secondary permission lists with the camera failure message
     * and PromotionWebViewerActivity as the builder's activity class.
     */
    private PermissionRequest.PermissionRequestBuilder createPermissionRequest() {
        return PermissionHelper.createBuilder(this, R.string.permission_camera_fail)
                .primary(CameraCtrl.primaryPermissions())
                .secondary(CameraCtrl.secondaryPermissions())
                .activityClass(PromotionWebViewerActivity.class);
    }
}
