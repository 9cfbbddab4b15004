package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.cameraview.BaseCamera;
import com.pf.cameraview.utils.CameraUtils;

/**
 * The barcode scanner's camera: a preview that runs while the fragment is resumed.
 */
public class CameraFragment2 extends Fragment {
    private BaseCamera cameraView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_barcode_cam, container, false);
        cameraView = rootView.findViewById(R.id.barcode_cam_camera_view);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null && !cameraView.isOpened()) {
            cameraView.open(CameraUtils.getCameraParams(getActivity()));
        }
    }

    @Override
    public void onPause() {
        stopPreview();
        super.onPause();
    }

    public void stopPreview() {
        if (cameraView != null) {
            cameraView.close();
        }
    }
}
