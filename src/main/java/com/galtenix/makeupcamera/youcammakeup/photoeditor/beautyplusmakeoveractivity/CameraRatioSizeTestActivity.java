/*
 * Opens each camera by index in turn, lists its supported preview sizes with width divided by
 * height, and shows the result as text.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.hardware.Camera;
import android.os.Bundle;

import java.util.Locale;

/**
 * Debug screen from the test settings: the preview sizes each camera offers, with their aspect
 * ratios.
 */
public class CameraRatioSizeTestActivity extends TestInfoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            text.append("Camera ").append(id).append('\n');
            Camera camera = null;
            // A camera that fails to open, for example one already in use by another app, adds an
            // error line, and the loop goes on to the next index.
            try {
                camera = Camera.open(id);
                for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                    // The ratio is printed to three decimals: 1920x1080 shows as 1.778 and 640x480
                    // as 1.333.
                    text.append(String.format(Locale.US, "  %dx%d (%.3f)%n", size.width, size.height, (float) size.width / size.height));
                }
            } catch (RuntimeException e) {
                text.append("  cannot open: ").append(e.getMessage()).append('\n');
            } finally {
                // Released in finally so the next index, and other apps, can open the camera even
                // after an error.
                if (camera != null) {
                    camera.release();
                }
            }
        }
        // The text is empty only when the device reports no cameras.
        showText(text.length() > 0 ? text : "No camera");
    }
}
