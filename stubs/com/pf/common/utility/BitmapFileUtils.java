// Stand-in for the outside library com.pf.common: saves a bitmap to a file.
package com.pf.common.utility;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapFileUtils {

    private BitmapFileUtils() {
    }

    // False when the file cannot be written (the failure is logged).
    public static boolean save(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, out);
        } catch (IOException e) {
            Log.e("BitmapFileUtils", "save failed: " + path, e);
            return false;
        }
    }
}
