// Stand-in for the outside library com.pf.makeupcam: picks the preview size live makeup can keep up with, from the pixel counts the device was measured to handle.
package com.pf.makeupcam.utility;

import android.hardware.Camera;

import java.util.List;

public final class LiveMakeupBenchmark {
    // Bits of encoded video per pixel and frame.
    private static final float BITS_PER_PIXEL = 0.1f;

    private LiveMakeupBenchmark() {
    }

    public static final class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A preview size with the frame rate live makeup is expected to reach at it (negative when
     * it can't be told) and the video bit rate it needs.
     */
    public static final class BenchmarkResult {
        public final Size previewSize;
        public final float estimatedFps;
        public final int bitRate;

        public BenchmarkResult(Size previewSize, float estimatedFps) {
            this.previewSize = previewSize;
            this.estimatedFps = estimatedFps;
            this.bitRate = Math.round(previewSize.width * previewSize.height * Math.max(estimatedFps, 0f) * BITS_PER_PIXEL);
        }
    }

    /**
     * The largest size within both pixel limits (a limit of 0 or less is none), else the smallest
     * size; its frame rate scales the target by how many fewer pixels than recommended it has.
     */
    public static BenchmarkResult choosePreviewSize(List<Camera.Size> sizes, float maxPixels, float recommendedPixels, float fpsTarget) {
        float limit = Float.MAX_VALUE;
        if (maxPixels > 0) {
            limit = Math.min(limit, maxPixels);
        }
        if (recommendedPixels > 0) {
            limit = Math.min(limit, recommendedPixels);
        }
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            float pixels = (float) size.width * size.height;
            if (smallest == null || pixels < (float) smallest.width * smallest.height) {
                smallest = size;
            }
            if (pixels <= limit && (best == null || pixels > (float) best.width * best.height)) {
                best = size;
            }
        }
        Camera.Size chosen = best != null ? best : smallest;
        if (chosen == null) {
            return new BenchmarkResult(new Size(640, 480), -1f);
        }
        float pixels = (float) chosen.width * chosen.height;
        float fps = recommendedPixels > 0 ? fpsTarget * Math.min(1f, recommendedPixels / pixels) : -1f;
        return new BenchmarkResult(new Size(chosen.width, chosen.height), fps);
    }
}
