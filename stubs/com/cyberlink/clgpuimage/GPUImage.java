// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): the image pipeline behind the camera view. Without a GL thread, work posted to it runs at once.
package com.cyberlink.clgpuimage;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE_CAMERA_YUV_BUFFER, FIT_XY_CAMERA_YUV_BUFFER
    }

    private final CLRenderer renderer = new CLRenderer();
    private ScaleType scaleType = ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER;

    public CLRenderer getRenderer() {
        return renderer;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
