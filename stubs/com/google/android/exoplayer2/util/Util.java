// Stand-in for ExoPlayer's Util (ExoPlayer is not served to this build): the platform level and the kind of stream a file name names.
package com.google.android.exoplayer2.util;

import android.os.Build;

import java.util.Locale;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    // The stream kinds, as ExoPlayer numbers them.
    private static final int TYPE_DASH = 0;
    private static final int TYPE_SS = 1;
    private static final int TYPE_HLS = 2;
    private static final int TYPE_OTHER = 3;

    private Util() {
    }

    public static int inferContentType(String fileName) {
        if (fileName == null) {
            return TYPE_OTHER;
        }
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return TYPE_DASH;
        }
        if (name.endsWith(".m3u8")) {
            return TYPE_HLS;
        }
        if (name.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return TYPE_SS;
        }
        return TYPE_OTHER;
    }
}
