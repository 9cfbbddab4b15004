// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): the camera frames passed from stage to stage.
package com.cyberlink.clgpuimage;

public final class FramePipeline {

    private FramePipeline() {
    }

    /** A stage that takes the frames the camera produces. */
    public interface Sink<T> {
        void accept(T frame);
    }

    /** One rendered camera frame. */
    public static class Frame {
        public final int width;
        public final int height;
        public final long timestampNs;

        public Frame(int width, int height, long timestampNs) {
            this.width = width;
            this.height = height;
            this.timestampNs = timestampNs;
        }
    }
}
