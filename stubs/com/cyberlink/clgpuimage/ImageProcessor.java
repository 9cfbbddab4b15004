// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): frames the renderer hands to whoever listens.
package com.cyberlink.clgpuimage;

public final class ImageProcessor {

    private ImageProcessor() {
    }

    /** One processed camera frame: its size and pixels (RGBA, row by row). */
    public static class Frame {
        public final int width;
        public final int height;
        public final byte[] pixels;

        public Frame(int width, int height, byte[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }

    /** Told about each frame the renderer has processed. */
    public interface FrameCallback<T extends Frame> {
        void onFrame(T frame);
    }
}
