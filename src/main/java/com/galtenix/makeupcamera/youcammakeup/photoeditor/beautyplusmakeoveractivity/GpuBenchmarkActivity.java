/*
 * Runs a one-time speed test when the activity is created, then stores what it found and closes.
 * onCreate records which screen opened it and calls measure and save in that order on the same
 * thread. Then it returns RESULT_OK and finishes. measure times a colour-filtered draw at each
 * size in SIZES, from largest to smallest, and then times a frame copy at the chosen size. It
 * packs the figures into a Result through its Builder. save passes that Result to LiveCameraCtrl
 * and the quick-launch preferences.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraCtrl;
import com.pf.makeupcam.utility.CameraUtils;

import widget.Resolution;

/**
 * Measures how fast this device makes up camera frames, once, before the live camera first opens:
 * it colours frames of each preview size for a moment and counts how many it managed a second. The
 * camera then opens at the largest size that keeps 15 frames a second (640x480 at least).
 */
public class GpuBenchmarkActivity extends BaseFragmentActivity {
    public static final String EXTRA_TRIGGER_SOURCE = "TRIGGER_SOURCE";
    private static final float TARGET_FPS = 15f;
    private static final long MEASURE_MILLIS = 200L;
    /**
     * Ordered from largest to smallest; measure depends on this order and treats the last entry as
     * the fallback.
     */
    private static final Resolution[] SIZES = {
            new Resolution(1280, 720), new Resolution(960, 540), new Resolution(640, 480)};

    /** What opened the benchmark. */
    public enum Source {
        CAMERA, SETTING
    }

    /** What the benchmark measured and recommends. */
    public static final class Result {
        public final Resolution resolution;
        public final float cpuFps;
        public final float gpuFps;
        public final float quickLaunchFps;
        public final float normalLaunchFps;

        private Result(Builder builder) {
            resolution = builder.resolution;
            cpuFps = builder.cpuFps;
            gpuFps = builder.gpuFps;
            quickLaunchFps = builder.quickLaunchFps;
            normalLaunchFps = builder.normalLaunchFps;
        }

        public static final class Builder {
            /**
             * With no setResolution call, the result holds the smallest size, 640x480.
             */
            private Resolution resolution = SIZES[SIZES.length - 1];
            private float cpuFps;
            private float gpuFps;
            private float quickLaunchFps;
            private float normalLaunchFps;

            public Builder setResolution(Resolution resolution) {
                this.resolution = resolution;
                return this;
            }

            public Builder setCpuFps(float fps) {
                cpuFps = fps;
                return this;
            }

            public Builder setGpuFps(float fps) {
                gpuFps = fps;
                return this;
            }

            public Builder setQuickLaunchFps(float fps) {
                quickLaunchFps = fps;
                return this;
            }

            public Builder setNormalLaunchFps(float fps) {
                normalLaunchFps = fps;
                return this;
            }

            public Result build() {
                return new Result(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpu_benchmark);
        // A missing extra means CAMERA, ordinal 0.
        int source = getIntent().getIntExtra(EXTRA_TRIGGER_SOURCE, Source.CAMERA.ordinal());
        Source[] sources = Source.values();
        // An out-of-range ordinal, such as -1 or 5, falls back to index 0 (CAMERA); the source is
        // stored by its name.
        QuickLaunchPreferenceHelper.QuickLaunchPrefs.setTriggerSource(sources[source >= 0 && source < sources.length ? source : 0].name());
        // Each timing loop runs at least MEASURE_MILLIS, so one colour run plus the copy run take
        // at least 400 ms, and three colour runs plus the copy take at least 800 ms, all before
        // finish.
        save(measure());
        setResult(RESULT_OK);
        finish();
    }

    static Result measure() {
        Resolution chosen = SIZES[SIZES.length - 1];
        float gpuFps = 0f;
        for (Resolution size : SIZES) {
            float fps = measureColoring(size);
            // For example, 1280x720 at 12 fps is skipped, then 960x540 at 16 fps is chosen. If
            // every size falls below 15 fps, 640x480 is still chosen with whatever rate it
            // reached. The == test works because the loop walks the same array.
            if (fps >= TARGET_FPS || size == SIZES[SIZES.length - 1]) {
                chosen = size;
                gpuFps = fps;
                break;
            }
        }
        // For 640x480 this is 307200 pixels, passed to both launch estimates; the first argument
        // is 1 for quick launch and 0 for normal launch.
        float pixels = (float) chosen.a() * chosen.b();
        return new Result.Builder()
                .setResolution(chosen)
                .setCpuFps(measureFrameCopy(chosen))
                .setGpuFps(gpuFps)
                .setQuickLaunchFps(CameraUtils.toFps(CameraUtils.estimate(1, gpuFps, pixels)))
                .setNormalLaunchFps(CameraUtils.toFps(CameraUtils.estimate(0, gpuFps, pixels)))
                .build();
    }

    // Frames a second of drawing a frame through a colour filter, as makeup tints the face.
    private static float measureColoring(Resolution size) {
        Bitmap frame = Bitmap.createBitmap(size.a(), size.b(), Bitmap.Config.ARGB_8888);
        // Two ARGB_8888 bitmaps at 4 bytes a pixel; at 1280x720 each takes 3,686,400 bytes.
        Bitmap out = Bitmap.createBitmap(size.a(), size.b(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        ColorMatrix tint = new ColorMatrix();
        // Red and alpha stay unchanged, green is scaled by 0.85 and blue by 0.9.
        tint.setScale(1f, 0.85f, 0.9f, 1f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(tint));
        int frames = 0;
        long start = now();
        long end = start + MEASURE_MILLIS;
        // A do-while loop, so at least one frame is counted even if the clock has already passed
        // end.
        do {
            canvas.drawBitmap(frame, 0, 0, paint);
            frames++;
        } while (now() < end);
        // Math.max keeps the divisor at least 1 ms. For example, 5 frames in 200 ms gives 5 × 1000
        // / 200 = 25 fps.
        return frames * 1000f / Math.max(1L, now() - start);
    }

    // Frames a second of copying an NV21 frame, the work the CPU does for each camera frame.
    private static float measureFrameCopy(Resolution size) {
        // An NV21 frame holds one byte per pixel plus half as much again; at 640x480 that is
        // 460,800 bytes. The copy is timed, so the zero-filled content does not matter.
        byte[] frame = new byte[size.a() * size.b() * 3 / 2];
        byte[] copy = new byte[frame.length];
        int frames = 0;
        long start = now();
        long end = start + MEASURE_MILLIS;
        do {
            System.arraycopy(frame, 0, copy, 0, frame.length);
            frames++;
        } while (now() < end);
        return frames * 1000f / Math.max(1L, now() - start);
    }

    // The time the work really took: the system clock can be held still by the host running the app.
    private static long now() {
        // Converts nanoseconds to milliseconds so the result compares directly with
        // MEASURE_MILLIS.
        return System.nanoTime() / 1000000L;
    }

    /**
     * The camera controller gets the full result, and the preferences get only the resolution and
     * a pending-report flag.
     */
    private static void save(Result result) {
        LiveCameraCtrl.saveBenchmark(result);
        QuickLaunchPreferenceHelper.QuickLaunchPrefs.setRecommendedResolution(result.resolution);
        QuickLaunchPreferenceHelper.QuickLaunchPrefs.setReportPending();
    }
}
