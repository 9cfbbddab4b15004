/*
 * Runs the acne camera inside its host activity. onCreateView inflates the root view.
 * onActivityCreated sets up shared managers, arms a termination helper whose handler refreshes the
 * controller, builds an AcneCameraCtrl over the GL camera view, and registers it as the surface
 * holder callback. Resume, pause, destroy, back and new intents are passed to that controller once
 * it exists. The controller reports leaving through cameraCallback, which disarms the helper,
 * picks the next screen and finishes the activity.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyberlink.beautycircle.BeautyCircleInit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHost;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.NavigationUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ExceptionHandlerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.pf.makeupcam.camera.GPUImageCameraView;

public class AcneCamFragment extends Fragment {
    private View rootView;
    private GPUImageCameraView cameraView;
    private AcneCameraCtrl cameraCtrl;
    private ExceptionHandlerActivity.UnexpectedTerminationHelper terminationHelper;
    /**
     * Exit routing is checked in this order: the finish flag, then an explicit target class, then
     * ActivityHelper.tryGoBack, then a return intent, and finally the launcher.
     */
    private final AcneCameraCtrl.CameraCtrlCallback cameraCallback = new AcneCameraCtrl.CameraCtrlCallback() {
        @Override
        public void onExit() {
            // Disarming happens first, even if the fragment is already detached and the method
            // returns just below.
            disarmTermination();

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            Intent callPartyActivityIntent = activity.getIntent();
            if (callPartyActivityIntent != null) {
                // A true finish flag wins over any target class: the activity just closes and
                // nothing new is started.
                if (callPartyActivityIntent.getBooleanExtra(getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
                    activity.finish();
                    return;
                }

                // The target class is read back as a Serializable extra; when it is absent,
                // control tries tryGoBack instead.
                Class clz = (Class) callPartyActivityIntent.getSerializableExtra(getResources().getString(R.string.BACK_TARGET_CLASS));

                if (clz != null) {
                    Intent intent = new Intent(Globals.getInstance().getApplicationContext(), clz);
                    startActivity(intent);
                    activity.finish();
                    return;
                } else if (ActivityHelper.tryGoBack(activity)) {
                    return;
                }
            }
            // Reached when the launch intent is null or tryGoBack returned false; both branches
            // then finish the activity after starting the next one.
            if (NavigationUtils.hasReturnIntent(activity)) {
                startActivity(NavigationUtils.getReturnIntent(AcneCamFragment.this.getActivity()));
            } else {
                // otherwise open the launcher
                Intent intent = new Intent(Globals.getInstance().getApplicationContext(), LauncherActivity.class);
                startActivity(intent);
            }
            activity.finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_acne_cam, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // cameraCtrl is created only in onActivityCreated, so lifecycle calls that come earlier
        // skip the controller.
        if (cameraCtrl != null) {
            cameraCtrl.resume();
        }
        StatusManager.getInstance().setCurrentView("acneCamPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraCtrl != null) {
            cameraCtrl.pause();
        }
        Globals.getInstance().onPagePaused("acneCamPage");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        BeautyCircleInit.init();
        // The returned instance is not used; the call only makes sure the manager is obtained
        // before the camera starts.
        BeautifierManager.getInstance();
        // The helper is armed before cameraCtrl is assigned, so its handler checks for null.
        armTermination(new Runnable() {
            @Override
            public void run() {
                if (cameraCtrl != null) {
                    cameraCtrl.refresh();
                }
            }
        });
        cameraView = (GPUImageCameraView) rootView.findViewById(R.id.cameraGLSurfaceView);
        // The host activity is cast to ActivityHost, so this fragment throws ClassCastException in
        // an activity that does not implement it.
        cameraCtrl = new AcneCameraCtrl(
                getActivity(),
                (ActivityHost) getActivity(),
                rootView,
                cameraView,
                cameraCallback);
        // The controller is started before it is added as the surface holder callback.
        cameraCtrl.start();
        cameraView.getHolder().addCallback(cameraCtrl);
    }


    /**
     * Any earlier helper is disarmed before a new one replaces it, so this fragment keeps at most
     * one armed helper.
     */
    protected final void armTermination(@NonNull Runnable handler) {
        disarmTermination();
        terminationHelper = new ExceptionHandlerActivity.UnexpectedTerminationHelper(handler);
    }

    protected final void disarmTermination() {
        if (terminationHelper != null) {
            terminationHelper.disarm();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraCtrl != null) {
            cameraCtrl.destroy();
        }
    }

    public boolean onBackPressed() {
        if (cameraCtrl != null) {
            // Returns the controller's answer, or false before the controller exists;
            // AcneCamActivity ignores the value.
            return cameraCtrl.isBackHandled();
        }
        return false;
    }

    public void onNewIntent(Intent intent) {
        if (cameraCtrl != null) {
            cameraCtrl.handleIntent(intent);
        }
    }
}
