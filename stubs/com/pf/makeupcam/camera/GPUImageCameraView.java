// Stand-in for the outside library com.pf.makeupcam (camera device and its GL preview): the surface the camera screens show the live preview on. No GL renderer runs; the view keeps the filter and frame rate listener it is given, and its size is the renderer's output size. Its surface counts as made while the view is attached, and its holder tells its callbacks so.
package com.pf.makeupcam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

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
    }

    public GPUImageCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        surfaceCreated = true;
        for (SurfaceHolder.Callback callback : callbacks) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        surfaceCreated = false;
        for (SurfaceHolder.Callback callback : callbacks) {
            callback.surfaceDestroyed(holder);
        }
        super.onDetachedFromWindow();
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
