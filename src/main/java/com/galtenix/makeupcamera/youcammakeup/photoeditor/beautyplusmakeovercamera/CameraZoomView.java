package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The live camera's zoom bar: it runs over the zoom steps of the open camera and zooms it as it
 * is dragged. Without a camera, or with one that can't zoom, it is disabled.
 */
public class CameraZoomView extends SeekBar {
    private Camera camera;

    public CameraZoomView(Context context) {
        this(context, null);
    }

    public CameraZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    zoomCamera(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setEnabled(false);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        Camera.Parameters parameters = parameters();
        boolean zoomable = parameters != null && parameters.isZoomSupported();
        setEnabled(zoomable);
        if (zoomable) {
            setMax(parameters.getMaxZoom());
            setProgress(parameters.getZoom());
        }
    }

    public void setZoomLevel(int level) {
        setProgress(level);
        zoomCamera(getProgress());
    }

    private Camera.Parameters parameters() {
        try {
            return camera != null ? camera.getParameters() : null;
        } catch (RuntimeException e) {
            // A released camera has no parameters.
            return null;
        }
    }

    private void zoomCamera(int level) {
        Camera.Parameters parameters = parameters();
        if (parameters != null && parameters.isZoomSupported()) {
            parameters.setZoom(Math.min(level, parameters.getMaxZoom()));
            camera.setParameters(parameters);
        }
    }
}
