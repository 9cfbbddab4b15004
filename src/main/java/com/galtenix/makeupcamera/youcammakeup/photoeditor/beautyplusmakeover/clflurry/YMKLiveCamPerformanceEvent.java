/*
 * Reports the live camera's measured frame rate as the YMK_LiveCam_Performance event. A Builder
 * collects the preview size, which camera is used and the fps, and its send builds the event from
 * those fields.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * The frame rate the live makeup camera kept, with the preview size and camera it ran on.
 */
public class YMKLiveCamPerformanceEvent extends BaseEvent {

    private YMKLiveCamPerformanceEvent(Builder builder) {
        super("YMK_LiveCam_Performance");
        // Joins width and height with an "x", so 1280 by 720 reads "1280x720"; a size that was
        // never set reads "0x0".
        put("preview_size", builder.width + "x" + builder.height);
        // Reports "front" unless setBackCamera(true) was called, because the field defaults to
        // false.
        put("camera", builder.backCamera ? "back" : "front");
        put("fps", builder.fps);
    }

    public static final class Builder {
        private int width;
        private int height;
        private boolean backCamera;
        private float fps;

        public Builder setPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBackCamera(boolean backCamera) {
            this.backCamera = backCamera;
            return this;
        }

        public Builder setFps(float fps) {
            this.fps = fps;
            return this;
        }

        public void send() {
            new YMKLiveCamPerformanceEvent(this).send();
        }
    }
}
