// Stand-in for the outside library com.pf.makeupcam: decoding bitmaps from files.
package com.pf.makeupcam.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {

    // Full size, ARGB_8888.
    public static final BitmapFactory.Options DEFAULT_OPTIONS = new BitmapFactory.Options();

    private BitmapUtils() {
    }

    /** Null when the file is missing or not an image. */
    public static Bitmap decode(Context context, String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }
}
