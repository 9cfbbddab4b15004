// Stand-in for the outside library com.pf.makeupcam: live makeup rendering control and photo capture of the preview.
package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.cyberlink.youcammakeup.jniproxy.ImageBuffer;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.ymk.template.FunStickerTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveMakeupCtrl {
    private static final AtomicInteger applying = new AtomicInteger();
    // While the camera refocuses, frames are not made up.
    private static volatile boolean focusMoving;

    private final CLMakeupLiveFilter filter = new CLMakeupLiveFilter();
    private final ZoomCtrl zoomCtrl = new ZoomCtrl();
    private CameraFocusHelper focusHelper;
    private Camera camera;
    private int cameraId = -1;
    private int cameraFacing;
    private Camera.Size previewSize;
    private boolean debugMode;
    private int pixelFormat = -1;
    private String testFramePath;
    private boolean mirror;
    private int skinSmoothStrength;
    private int skinToneStrength;
    private boolean running;
    private boolean released;
    private int frameCount;
    private Frame lastFrame;
    private FunStickerTemplate sticker;
    private volatile boolean hairDyeEnabled;
    private GPUImageCameraView view;

    // The frame the live camera took last, whichever controller took it; a shot's result page
    // starts from it.
    private static volatile Frame liveFrame;

    public static Frame getLiveFrame() {
        return liveFrame;
    }

    // A new live session: the frame of the last one is dropped.
    public static void restart() {
        liveFrame = null;
    }

    // The made-up picture the live camera showed last; this stand-in draws none on its frames.
    public static ImageBuffer getLiveImage() {
        return null;
    }

    /**
     * True while an effect is being applied to the preview.
     */
    public static boolean isApplying() {
        return applying.get() > 0;
    }

    public static void beginApply() {
        applying.incrementAndGet();
    }

    public static void endApply() {
        applying.decrementAndGet();
    }

    // The preview is busy while an effect is being applied.
    public static boolean isProcessing() {
        return isApplying();
    }

    public static boolean isBusy() {
        return isApplying();
    }

    public static boolean isFocusMoving() {
        return focusMoving;
    }

    public static void setFocusMoving(boolean moving) {
        focusMoving = moving;
    }

    public CLMakeupLiveFilter getFilter() {
        return filter;
    }

    // The makeup filter the effects are drawn with, under the names callers use.
    public CLMakeupLiveFilter getLiveFilter() {
        return filter;
    }

    public CLMakeupLiveFilter getMakeupFilter() {
        return filter;
    }

    public CLMakeupLiveFilter getMakeupLiveFilter() {
        return filter;
    }

    // The hair colour filter runs only while the hair dye panel asks for it.
    public void setFilterEnabled(boolean enabled) {
        hairDyeEnabled = enabled;
    }

    public void setHairDyeEnabled(boolean enabled) {
        hairDyeEnabled = enabled;
    }

    public boolean isHairDyeEnabled() {
        return hairDyeEnabled;
    }

    public ZoomCtrl getZoomCtrl() {
        return zoomCtrl;
    }

    public void setFocusHelper(CameraFocusHelper focusHelper) {
        this.focusHelper = focusHelper;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    // The preview's pixel format (an ImageFormat); -1 for the camera's own.
    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    // A picture to make up in place of the camera's frames, for tests of the renderer.
    public void setTestFramePath(String path) {
        testFramePath = path;
    }

    // Overlays drawn over the preview for debugging: face points, face box, mask and frame info.
    public void setDebugOverlays(boolean points, boolean box, boolean mask, boolean info) {
        debugMode = debugMode || points || box || mask || info;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setSkinSmoothStrength(int strength) {
        skinSmoothStrength = strength;
    }

    public void setSkinToneStrength(int strength) {
        skinToneStrength = strength;
    }

    // The camera whose frames are made up, with its id; null once it is released.
    public synchronized void setCamera(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
        if (focusHelper != null) {
            focusHelper.setCamera(camera);
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    // 0 for the back camera, 1 for the front one.
    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public void setPreviewSize(Camera.Size size) {
        previewSize = size;
        filter.setFrameSize(size.width, size.height);
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public synchronized void resume() {
        running = true;
    }

    public synchronized void pause() {
        running = false;
    }

    // Frames already queued are dropped.
    public synchronized void clearFrames() {
        lastFrame = null;
    }

    public synchronized void stopFrames() {
        running = false;
        lastFrame = null;
    }

    // The preview starts over: no frame has been made up yet.
    public synchronized void resetPreview() {
        frameCount = 0;
        lastFrame = null;
    }

    public synchronized void release() {
        released = true;
        running = false;
        camera = null;
        lastFrame = null;
    }

    // The view the made-up frames are shown on.
    public void setView(GPUImageCameraView view) {
        this.view = view;
    }

    // Takes a camera frame; frames that come while paused or refocusing are skipped.
    public synchronized void onFrame(Frame frame) {
        if (released || focusMoving) {
            return;
        }
        lastFrame = frame;
        liveFrame = frame;
        ++frameCount;
        if (view != null) {
            view.showFrame(frame);
        }
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    public synchronized Frame getLastFrame() {
        return lastFrame;
    }

    // A fun sticker is drawn over the face until another is applied.
    public ListenableFuture<FunStickerTemplate> applySticker(FunStickerTemplate sticker) {
        this.sticker = sticker;
        return Futures.immediateFuture(sticker);
    }

    /**
     * A camera frame: its NV21 bytes and size, and whether it is the first of the preview.
     */
    public static class Frame {
        public byte[] data;
        public int width;
        public int height;
        public boolean first;
    }

    /**
     * The camera's zoom, in the steps the camera offers.
     */
    public class ZoomCtrl {
        private int zoom;

        public int getMinZoom() {
            return 0;
        }

        public int getMaxZoom() {
            Camera c = getCamera();
            try {
                return c != null && c.getParameters().isZoomSupported() ? c.getParameters().getMaxZoom() : 0;
            } catch (RuntimeException e) {
                return 0;
            }
        }

        // The camera starts unzoomed.
        public int getDefaultZoom() {
            return getMinZoom();
        }

        public void setZoom(int level) {
            zoom = Math.max(getMinZoom(), Math.min(level, getMaxZoom()));
            Camera c = getCamera();
            if (c != null && getMaxZoom() > 0) {
                Camera.Parameters parameters = c.getParameters();
                parameters.setZoom(zoom);
                c.setParameters(parameters);
            }
        }

        public int getZoom() {
            return zoom;
        }
    }

    /**
     * A captured preview frame with the makeup that was on it.
     */
    public static class CaptureResult {
        public final Bitmap bitmap;
        public final boolean hasMakeup;
        public final List<ApplyEffectCtrl.ApplyResult> makeupItems;

        public CaptureResult(Bitmap bitmap, List<ApplyEffectCtrl.ApplyResult> makeupItems) {
            this.bitmap = bitmap;
            this.makeupItems = Collections.unmodifiableList(new ArrayList<>(makeupItems));
            this.hasMakeup = !makeupItems.isEmpty();
        }
    }
}
