/*
 * The fragment runs a polling loop on the main thread. onResume opens the preview and posts
 * scanFrame, and each scan takes a picture and decodes it. Without a code, the scan posts itself
 * again. With a code, it starts a lookup chain. The lookup Disposable acts as the busy marker:
 * while it is not disposed, scans do nothing. resumeScanning clears it and posts the next scan.
 * onPause drops pending scans and closes the camera, and onDestroy disposes a chain still running.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BarcodeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ExclusiveModeUnit;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.pf.cameraview.BaseCamera;
import com.pf.cameraview.utils.CameraUtils;
import com.pf.cameraview.utils.PictureCallback;
import com.pf.common.utility.Log;

import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * The barcode scanner's camera: a preview that runs while the fragment is resumed and is read for
 * a product code twice a second. A code is looked up with the service; the product it stands for
 * opens in the makeup camera's barcode mode (ExclusiveModeUnit.enterFromBarcode).
 */
public class CameraFragment2 extends Fragment {
    private static final long SCAN_INTERVAL_MILLIS = 500L;

    /**
     * Bound to the main looper, so scans and every repost run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scan = this::scanFrame;
    private BaseCamera cameraView;
    /**
     * It starts disposed, so the first scan is not blocked. It stays undisposed for as long as a
     * lookup or the barcode-mode entry runs.
     */
    private Disposable lookup = Disposables.disposed();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_barcode_cam, container, false);
        cameraView = rootView.findViewById(R.id.barcode_cam_camera_view);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened only when closed, so a repeated resume keeps the running preview.
        if (cameraView != null && !cameraView.isOpened()) {
            cameraView.open(CameraUtils.getCameraParams(getActivity()));
        }
        // The first read comes 500 ms after resuming, which gives the preview time to start.
        handler.postDelayed(scan, SCAN_INTERVAL_MILLIS);
    }

    @Override
    public void onPause() {
        stopPreview();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        lookup.dispose();
        super.onDestroy();
    }

    public void stopPreview() {
        // This ends the loop. A picture already being taken still calls back, but its repost
        // checks isResumed.
        handler.removeCallbacks(scan);
        if (cameraView != null) {
            cameraView.close();
        }
    }

    // Reads the frame the camera shows; scanning goes on until a code is found.
    private void scanFrame() {
        // Nothing is posted again here. Scanning restarts through resumeScanning or the next
        // onResume.
        if (cameraView == null || cameraView.getController() == null || !lookup.isDisposed()) {
            return;
        }
        cameraView.getController().takePicture(new PictureCallback() {
            @Override
            public void onShutter() {
            }

            @Override
            public void onRawPicture(byte[] data) {
            }

            @Override
            public void onPicture(byte[] data) {
                String code = decode(data);
                if (code != null) {
                    lookUp(code);
                } else if (isResumed()) {
                    handler.postDelayed(scan, SCAN_INTERVAL_MILLIS);
                }
            }
        });
    }

    // The code in the picture; null when it shows none.
    static String decode(byte[] picture) {
        // decodeByteArray gives null for bytes it cannot read as an image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        if (bitmap == null) {
            return null;
        }
        // There is one ARGB int per pixel. For example, a 640×480 picture needs 307,200 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // ZXing binarizes the luminance and tries each format it supports. It throws
            // NotFoundException when the picture holds no code.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    // Asks what the code stands for; a code the service does not know resumes the scanning.
    private void lookUp(String code) {
        // The code is sent as a one-item list. Results and errors arrive on the main thread.
        lookup = RequestBuilderHelper.requestGuidsForAccount(Collections.singletonList(code), String.valueOf(System.currentTimeMillis()))
                .build(NetworkSchedulers.get(), AndroidSchedulers.mainThread())
                .subscribe(this::onLookedUp, e -> {
                    Log.e("CameraFragment2", "barcode lookup", e);
                    resumeScanning();
                });
    }

    private void onLookedUp(BarcodeResponse response) {
        // A detached fragment, or a code with no results, goes back to scanning.
        if (getActivity() == null || response.getResults().isEmpty()) {
            resumeScanning();
            return;
        }
        // Only the first result is used. Its Disposable keeps scans blocked, and on success
        // nothing resets it, so scanning stays stopped.
        lookup = ExclusiveModeUnit.enterFromBarcode(getActivity(), response.getResults().get(0))
                .subscribe(() -> {
                }, e -> resumeScanning());
    }

    private void resumeScanning() {
        // A disposed marker lets scanFrame run again.
        lookup = Disposables.disposed();
        if (isResumed()) {
            handler.postDelayed(scan, SCAN_INTERVAL_MILLIS);
        }
    }
}
