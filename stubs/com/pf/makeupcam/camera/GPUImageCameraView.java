// Stand-in for the outside library com.pf.makeupcam (camera device and its GL preview): the surface the camera screens show the live preview on. No GL renderer runs; the view keeps the filter and frame rate listener it is given, and its size is the renderer's output size.
package com.pf.makeupcam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.cyberlink.clgpuimage.CLFilterGroup;
import com.cyberlink.clgpuimage.CLRenderer;
import com.cyberlink.clgpuimage.GPUImage;

public class GPUImageCameraView extends SurfaceView {
    private final GPUImage gpuImage = new GPUImage();
    private CLFilterGroup filter;
    private CLRenderer.FrameRateListener frameRateListener;

    public GPUImageCameraView(Context context) {
        super(context);
    }

    public GPUImageCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
