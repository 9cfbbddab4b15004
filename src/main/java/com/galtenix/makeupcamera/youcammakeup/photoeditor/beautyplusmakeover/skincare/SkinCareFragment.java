/*
 * Creates the controller once the activity exists and forwards the fragment's resume, pause and
 * destroy to it, so the preview follows the fragment's lifecycle. Back presses reach the
 * controller through onBackPressed.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHost;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.pf.makeupcam.camera.GPUImageCameraView;

/**
 * The skin camera: the live preview, through SkinCareCtrl. Leaving goes back where the intent
 * says, as the acne camera does: finishing, or the launcher.
 */
public class SkinCareFragment extends Fragment {
    private View rootView;
    private SkinCareCtrl cameraCtrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_skin_care, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView was set in onCreateView, which runs before this.
        GPUImageCameraView cameraView = (GPUImageCameraView) rootView.findViewById(R.id.cameraGLSurfaceView);
        // The hosting activity must implement ActivityHost, or this cast throws.
        cameraCtrl = new SkinCareCtrl(getActivity(), (ActivityHost) getActivity(), rootView, cameraView, this::exit);
        cameraCtrl.start();
        // The controller is registered with the surface holder after start, so surfaceCreated and
        // surfaceDestroyed switch its preview.
        cameraView.getHolder().addCallback(cameraCtrl);
    }

    private void exit() {
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached; exit then does nothing.
        if (activity == null) {
            return;
        }
        // Unless the intent's finish extra is true, the launcher is started before finishing, so
        // leaving lands on it.
        if (!activity.getIntent().getBooleanExtra(getString(R.string.BACK_TARGET_FINISH), false)) {
            startActivity(new Intent(activity, LauncherActivity.class));
        }
        activity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // cameraCtrl stays null until onActivityCreated, so these calls are skipped before then.
        if (cameraCtrl != null) {
            cameraCtrl.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraCtrl != null) {
            cameraCtrl.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraCtrl != null) {
            cameraCtrl.destroy();
        }
    }

    /** The skin camera takes no keys of its own. */
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public boolean onKeyUp(int keyCode) {
        return false;
    }

    public boolean onBackPressed() {
        // isBackHandled always exits and returns true, so back is consumed once the controller
        // exists; before that, false is returned.
        return cameraCtrl != null && cameraCtrl.isBackHandled();
    }
}
