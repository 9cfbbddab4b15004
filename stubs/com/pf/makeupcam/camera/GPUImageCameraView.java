// Stand-in for the outside library com.pf.makeupcam (camera device and its GL preview): the surface the camera screens show the live preview on. No GL renderer runs; the view keeps the filter and frame rate listener it is given, and its size is the renderer's output size. Its surface counts as made while the view is attached and shown, and its holder tells its callbacks so. It draws the last camera frame it was shown (its brightness, in grey), black before the first.
package com.pf.makeupcam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cyberlink.clgpuimage.CLFilterGroup;
import com.cyberlink.clgpuimage.CLRenderer;
import com.cyberlink.clgpuimage.GPUImage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GPUImageCameraView extends SurfaceView {
    private final GPUImage gpuImage = new GPUImage();
    private CLFilterGroup filter;
    private CLRenderer.FrameRateListener frameRateListener;
    private final List<SurfaceHolder.Callback> callbacks = new CopyOnWriteArrayList<>();
    private boolean surfaceCreated;
    private volatile Bitmap frame;
    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
            if (surfaceCreated) {
                callback.surfaceCreated(this);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            GPUImageCameraView.this.setKeepScreenOn(screenOn);
        }

        @Override
        public Canvas lockCanvas() {
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, getWidth(), getHeight());
        }

        @Override
        public Surface getSurface() {
            return GPUImageCameraView.super.getHolder().getSurface();
        }
    };

    public GPUImageCameraView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public GPUImageCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateSurface(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        updateSurface(false);
        super.onDetachedFromWindow();
    }

    // As a device's surface view, hiding the view lets its surface go and showing it makes a new one.
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateSurface(isAttachedToWindow());
    }

    private void updateSurface(boolean attached) {
        boolean made = attached && getVisibility() == VISIBLE;
        if (callbacks == null || made == surfaceCreated) {
            return;
        }
        surfaceCreated = made;
        for (SurfaceHolder.Callback callback : callbacks) {
            if (made) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    // Shows a camera frame (NV21 bytes): its brightness, in grey, until the next one.
    public void showFrame(LiveMakeupCtrl.Frame taken) {
        if (taken == null || taken.data == null || taken.data.length < taken.width * taken.height) {
            return;
        }
        int[] pixels = new int[taken.width * taken.height];
        for (int i = 0; i < pixels.length; ++i) {
            int y = taken.data[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        frame = Bitmap.createBitmap(pixels, taken.width, taken.height, Bitmap.Config.ARGB_8888);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        Bitmap shown = frame;
        if (shown == null) {
            return;
        }
        // A sideways frame (the sensor's) is turned upright as the renderer would.
        if ((shown.getWidth() > shown.getHeight()) != (getWidth() > getHeight())) {
            canvas.rotate(90, getWidth() / 2f, getHeight() / 2f);
            float w = getHeight() / 2f;
            float h = getWidth() / 2f;
            canvas.drawBitmap(shown, null, new RectF(getWidth() / 2f - w, getHeight() / 2f - h, getWidth() / 2f + w, getHeight() / 2f + h), null);
        } else {
            canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(CLFilterGroup filter) {
        this.filter = filter;
        if (filter != null && getWidth() > 0 && getHeight() > 0) {
            filter.onOutputSizeChanged(getWidth(), getHeight());
        }
    }

    public void setRenderFrameRateListener(CLRenderer.FrameRateListener listener) {
        this.frameRateListener = listener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        gpuImage.getRenderer().setOutputSize(width, height);
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }
}
