package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraPresenter;

/**
 * The live makeup camera screen. Deep links and editor panels open it; how it was opened is read
 * from the intent's extras (see CameraCtrl). LiveCameraPresenter runs the live camera on the
 * screen's camera layout, as the camera post and live audience screens have it do, with their
 * mapping of the lifecycle; the intent the screen opens with shows the camera at once.
 */
public class CameraActivity extends BaseFragmentActivity {
    public static final String EXTRA_LOOK_MODE = "LookMode";

    private boolean lookMode;
    private LiveCameraPresenter cameraController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        readIntent(getIntent());
        cameraController = new LiveCameraPresenter(this, findViewById(R.id.camera_layout));
        cameraController.onCreate();
        if (cameraController.getLiveCameraCtrl() != null) {
            cameraController.handleIntent(getIntent());
            // The look a shot of the AI camera found is put on.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("Guid"))) {
                cameraController.getLiveCameraCtrl().b(getIntent().getStringExtra("Guid"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
        if (cameraController.getLiveCameraCtrl() != null) {
            cameraController.handleIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        cameraController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraController.onResume();
        Globals.getInstance().setPausedView((String) null);
        StatusManager.getInstance().setCurrentView("cameraView");
    }

    @Override
    protected void onPause() {
        cameraController.onPause();
        Globals.getInstance().setPausedView("cameraView");
        super.onPause();
    }

    @Override
    protected void onStop() {
        cameraController.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cameraController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LiveCameraCtrl liveCameraCtrl = getLiveCameraCtrl();
        if (liveCameraCtrl == null || !liveCameraCtrl.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public LiveCameraCtrl getLiveCameraCtrl() {
        return cameraController.getLiveCameraCtrl();
    }

    private void readIntent(Intent intent) {
        lookMode = intent != null && intent.getBooleanExtra(EXTRA_LOOK_MODE, false);
    }

    /**
     * Whether the camera shows looks rather than single makeup features.
     */
    public boolean isLookMode() {
        return lookMode;
    }
}
