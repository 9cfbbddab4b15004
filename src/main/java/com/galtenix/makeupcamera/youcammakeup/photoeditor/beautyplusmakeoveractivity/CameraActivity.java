package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraCtrl;
import com.pf.makeupcam.camera.GPUImageCameraView;

/**
 * The live makeup camera screen. Deep links and editor panels open it; how it was opened is read
 * from the intent's extras (see CameraCtrl). The live camera's controller runs on the screen's
 * camera view and follows its lifecycle (LiveCameraPresenter, which would host it, is still out of
 * the build).
 */
public class CameraActivity extends BaseFragmentActivity {
    public static final String EXTRA_LOOK_MODE = "LookMode";

    private boolean lookMode;
    private LiveCameraCtrl liveCameraCtrl;
    private GPUImageCameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        readIntent(getIntent());
        cameraView = findViewById(R.id.cameraGLSurfaceView);
        liveCameraCtrl = new LiveCameraCtrl(this, getSupport(), getWindow().getDecorView(), cameraView, this::finish);
        liveCameraCtrl.initialize();
        cameraView.getHolder().addCallback(liveCameraCtrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
        liveCameraCtrl.handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        liveCameraCtrl.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        liveCameraCtrl.onResume();
    }

    @Override
    protected void onPause() {
        liveCameraCtrl.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        liveCameraCtrl.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cameraView.getHolder().removeCallback(liveCameraCtrl);
        liveCameraCtrl.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!liveCameraCtrl.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public LiveCameraCtrl getLiveCameraCtrl() {
        return liveCameraCtrl;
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
