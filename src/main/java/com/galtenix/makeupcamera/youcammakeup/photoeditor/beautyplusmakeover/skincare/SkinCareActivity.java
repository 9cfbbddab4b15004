/*
 * Hosts the skin care live camera and uses the same redirect check as the acne camera screen. When
 * not redirecting, it shows the layout, asks for camera permission, and adds a SkinCareFragment
 * once permission is granted; denial finishes the activity. Key presses, back and activity results
 * go to the fragment when it exists. A new intent asks for permission again and becomes the
 * activity's intent, unless it carries a true IGNORE_NEW_INTENT extra. Redirecting instances pass
 * each of these overrides to the base class.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSkincareLivecam;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PermissionHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SplashActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.Log;

public final class SkinCareActivity extends BaseFragmentActivity {
    private boolean isRedirecting;
    private SkinCareFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // True when either the splash or setup is unfinished; it is set before super.onCreate and
        // is never changed later.
        isRedirecting = !SplashActivity.isSplashDone(this) || !SplashActivity.isSetupComplete(this);

        // Saved state is not passed on, so fragments are not restored.
        if (isRedirecting) {
            super.onCreate(null);
            return;
        }
        super.onCreate(null);
        Log.info("SkinCareActivity", "Create");
        setContentView(R.layout.activity_skin_care);
        requestCameraPermission(new Runnable() {
            @Override
            public void run() {
                fragment = new SkinCareFragment();
                // The grant callback may run after state is saved, where a plain commit would
                // throw IllegalStateException.
                getSupportFragmentManager().beginTransaction().add(R.id.cameraLayout, fragment).commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void onPause() {
        if (isRedirecting) {
            super.onPause();
            return;
        }
        super.onPause();
        // Sent after super.onPause, and only for instances that are not redirecting.
        new YMKSkincareLivecam.SkincareEvent("enter_background").send();
    }


    private PermissionRequest.PermissionRequestBuilder createPermissionBuilder() {
        return PermissionHelper.createRequest(this, R.string.permission_camera_fail)
                .withPermissions(CameraCtrl.getRequiredPermissions())
                .withRationale(CameraCtrl.getRationale())
                .withFallback(LauncherActivity.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isRedirecting) {
            return super.onKeyDown(keyCode, event);
        }
        // The fragment gets the key first; the base class handles it when there is no fragment or
        // the fragment returns false.
        boolean ret = fragment != null && fragment.onKeyDown(keyCode);
        return ret || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isRedirecting) {
            return super.onKeyUp(keyCode, event);
        }
        // The same fallback as onKeyDown, applied to key releases.
        boolean ret = fragment != null && fragment.onKeyUp(keyCode);
        return ret || super.onKeyUp(keyCode, event);
    }

    @Override
    public void handleBack() {
        if (isRedirecting) {
            super.handleBack();
            return;
        }
        // Before the fragment exists, back is swallowed rather than passed to super.
        if (fragment != null) {
            fragment.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (isRedirecting) {
            super.onNewIntent(intent);
            return;
        }
        Log.info("SkinCareActivity", "NewIntent");
        super.onNewIntent(intent);
        // A true flag returns before the permission request and setIntent, so getIntent keeps
        // returning the previous intent.
        if (intent.getBooleanExtra("IGNORE_NEW_INTENT", false)) {
            return;
        }
        // With a null callback no new fragment is added; a grant only notifies CameraCtrl, and a
        // denial still finishes the activity.
        requestCameraPermission(null);
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isRedirecting) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Log.debug("SkinCareActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the base class first and then to the fragment, but only when one exists.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Subscribes on the main thread; on grant it notifies CameraCtrl and then runs onGranted if
     * one was given, and on denial it finishes the activity.
     */
    private void requestCameraPermission(@Nullable final Runnable onGranted) {
        final PermissionRequest request = createPermissionBuilder().build();
        request.observe().subscribe(new PermissionRequest.PermissionCallback(request) {
            @Override
            public void onGranted() {
                CameraCtrl.onPermissionsGranted(SkinCareActivity.this, request);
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
}
