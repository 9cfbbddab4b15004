// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): draws the camera preview; without a GPU renderer it keeps only its size and state.
package com.cyberlink.clgpuimage;

public class PreviewRenderer {
    private int width;
    private int height;
    private boolean enabled = true;

    public void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getPreviewWidth() {
        return width;
    }

    public int getPreviewHeight() {
        return height;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
