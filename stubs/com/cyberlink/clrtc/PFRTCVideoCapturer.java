// Stand-in for the outside library com.cyberlink.clrtc (video calling): keeps the capture formats each source supports.
package com.cyberlink.clrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PFRTCVideoCapturer {

    /** A capture size, frame rate and pixel format. */
    public static final class CaptureFormat {
        public final int width;
        public final int height;
        public final int frameRate;
        public final int imageFormat;

        CaptureFormat(int width, int height, int frameRate, int imageFormat) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.imageFormat = imageFormat;
        }
    }

    private static final Map<Long, List<CaptureFormat>> FORMATS = new HashMap<>();

    private PFRTCVideoCapturer() {
    }

    public static synchronized void nativeAddSupportedCaptureFormat(long handle, int width, int height,
            int frameRate, int imageFormat) {
        List<CaptureFormat> formats = FORMATS.get(handle);
        if (formats == null) {
            formats = new ArrayList<>();
            FORMATS.put(handle, formats);
        }
        formats.add(new CaptureFormat(width, height, frameRate, imageFormat));
    }
}
