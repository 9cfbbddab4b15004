package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHost;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.utility.ClickDebouncer;
import com.pf.makeupcam.camera.GPUImageCameraView;

/**
 * The skin camera's controller: shows the live preview on the camera view while the screen is
 * resumed and its surface exists, and leaves through its callback on back or the back button. The
 * camera device and the skin analysis engine are stand-ins, so no analysis runs.
 */
public class SkinCareCtrl implements SurfaceHolder.Callback {

    /** Told when the camera screen is to be left. */
    public interface CameraCtrlCallback {
        void onExit();
    }

    private final Activity activity;
    private final View rootView;
    private final GPUImageCameraView cameraView;
    private final CameraCtrlCallback callback;
    private boolean started;
    private boolean resumed;
    private boolean surfaceReady;

    public SkinCareCtrl(Activity activity, ActivityHost host, View rootView, GPUImageCameraView cameraView, CameraCtrlCallback callback) {
        this.activity = activity;
        this.rootView = rootView;
        this.cameraView = cameraView;
        this.callback = callback;
    }

    public void start() {
        started = true;
        resumed = true;
        View back = rootView.findViewById(R.id.back_button);
        if (back != null) {
            back.setOnClickListener(new ClickDebouncer().wrap(v -> callback.onExit()));
        }
        updatePreview();
    }

    public void resume() {
        resumed = true;
        updatePreview();
    }

    public void pause() {
        resumed = false;
        updatePreview();
    }

    /** Opens the preview again, as after the camera was lost. */
    public void refresh() {
        pause();
        resume();
    }

    public void destroy() {
        started = false;
        updatePreview();
    }

    /** Back leaves the camera screen. */
    public boolean isBackHandled() {
        callback.onExit();
        return true;
    }

    /** A new intent asks for the same camera; the preview goes on. */
    public void handleIntent(Intent intent) {
        activity.setIntent(intent);
    }

    private void updatePreview() {
        // The screen stays on while the preview shows, as while a camera streams.
        cameraView.setKeepScreenOn(started && resumed && surfaceReady);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        updatePreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        updatePreview();
    }

    /** Makes the text as much smaller as it must to fit its view's width on one line, once laid out. */
    public static void fitTextSize(final TextView view) {
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            Paint paint = new Paint(view.getPaint());
            float size = paint.getTextSize();
            String text = view.getText().toString();
            while (width > 0 && size > 1 && paint.measureText(text) > width) {
                size -= 1;
                paint.setTextSize(size);
            }
            if (size != view.getTextSize()) {
                view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
            }
        });
    }
}
