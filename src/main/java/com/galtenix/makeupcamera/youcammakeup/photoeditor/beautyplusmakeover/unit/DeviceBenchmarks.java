package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.os.Build;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Benchmarks measured ahead on known device models (res/raw/device_benchmarks.json: model,
 * preview size and frame rates), so such a device needs not run the benchmark itself.
 */
public final class DeviceBenchmarks {
    private DeviceBenchmarks() {
    }

    public static final class Mark {
        public final int res_width;
        public final int res_height;
        public final float fps;
        public final float cpu_fps;

        Mark(int resWidth, int resHeight, float fps, float cpuFps) {
            res_width = resWidth;
            res_height = resHeight;
            this.fps = fps;
            cpu_fps = cpuFps;
        }
    }

    public static final class Benchmark {
        public final String model;
        public final Mark mark;

        Benchmark(String model, Mark mark) {
            this.model = model;
            this.mark = mark;
        }
    }

    // The benchmark of this device's model; null when the table has none for it.
    public static Benchmark forThisDevice() {
        try (InputStream in = AppContext.get().getResources().openRawResource(R.raw.device_benchmarks)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONArray table = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < table.length(); i++) {
                JSONObject row = table.getJSONObject(i);
                if (Build.MODEL.equals(row.optString("model"))) {
                    return new Benchmark(Build.MODEL, new Mark(row.getInt("res_width"), row.getInt("res_height"),
                            (float) row.getDouble("fps"), (float) row.getDouble("cpu_fps")));
                }
            }
        } catch (IOException | JSONException e) {
            // An unreadable table knows no device.
        }
        return null;
    }
}
