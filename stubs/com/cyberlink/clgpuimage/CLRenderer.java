// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): the renderer's output size and its frame rate listener.
package com.cyberlink.clgpuimage;

public class CLRenderer {

    /** Told the measured frame rate of the preview. */
    public interface FrameRateListener {
        void onFrameRate(float fps);
    }

    private int outputWidth;
    private int outputHeight;

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }
}
