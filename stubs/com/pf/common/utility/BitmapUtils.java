// Stand-in for the outside library com.pf.common: bitmap validity check.
package com.pf.common.utility;

import android.graphics.Bitmap;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static boolean isValid(Bitmap bitmap) {
        return Bitmaps.isValid(bitmap);
    }
}
