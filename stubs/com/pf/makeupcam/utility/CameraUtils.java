// Stand-in for the outside library com.pf.makeupcam: helpers over the platform camera (android.hardware.Camera) the live camera opens.
package com.pf.makeupcam.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

public final class CameraUtils {
    // Live makeup keeps up with fewer frames when launched quickly, as it starts before the
    // face tracker has warmed up.
    private static final float QUICK_LAUNCH_LOAD = 0.8f;

    private CameraUtils() {
    }

    // The screen stays on while the camera shows.
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // The first camera facing the given way, else camera 0.
    public static int findCameraId(int facing) {
        Camera.CameraInfo info = getCameraInfo(facing);
        if (info == null) {
            return 0;
        }
        Camera.CameraInfo each = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, each);
            if (each.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    // The info of the first camera facing the given way; null when there is none.
    public static Camera.CameraInfo getCameraInfo(int facing) {
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return info;
            }
        }
        return null;
    }

    public static Camera.CameraInfo getCameraInfoById(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    public static int getFacing(int cameraId) {
        return getCameraInfoById(cameraId).facing;
    }

    public static boolean supportsContinuousFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static boolean supportsAutoFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    // The display orientation that shows the camera's picture upright at the screen's rotation.
    public static int getDisplayOrientation(int screenRotation, int cameraId) {
        int degrees;
        switch (screenRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        Camera.CameraInfo info = getCameraInfoById(cameraId);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Moves the crop of an NV21 frame to the start of the buffer: its luma rows, then its
     * interleaved chroma rows, crop.width() bytes a row, as the frame is then read (its start taken to even pixels).
     */
    public static void cropNV21(byte[] data, int width, int height, Rect crop) {
        int left = crop.left & ~1;
        int top = crop.top & ~1;
        int w = crop.width();
        int h = crop.height();
        int out = 0;
        for (int row = 0; row < h; row++) {
            System.arraycopy(data, (top + row) * width + left, data, out, w);
            out += w;
        }
        int chroma = width * height;
        for (int row = 0; row < h / 2; row++) {
            System.arraycopy(data, chroma + (top / 2 + row) * width + left, data, out, w);
            out += w;
        }
    }

    // The frame rate live makeup would keep at the measured GPU rate, quickly launched (1) or not.
    public static LiveMakeupBenchmark.BenchmarkResult estimate(int quickLaunch, float gpuFps, float pixelCount) {
        float fps = quickLaunch == 1 ? gpuFps * QUICK_LAUNCH_LOAD : gpuFps;
        int side = Math.round((float) Math.sqrt(pixelCount * 3f / 4f));
        return new LiveMakeupBenchmark.BenchmarkResult(new LiveMakeupBenchmark.Size(side * 4 / 3, side), fps);
    }

    public static float toFps(LiveMakeupBenchmark.BenchmarkResult result) {
        return result.estimatedFps;
    }
}
