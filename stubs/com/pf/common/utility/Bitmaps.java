// Stand-in for the outside library com.pf.common: bitmap helpers.
package com.pf.common.utility;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Bitmaps {
    private Bitmaps() {
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    // A bitmap that can still be drawn.
    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public enum Writer {
        JPEG(Bitmap.CompressFormat.JPEG, 95),
        PNG(Bitmap.CompressFormat.PNG, 100);

        private final Bitmap.CompressFormat format;
        private final int quality;

        Writer(Bitmap.CompressFormat format, int quality) {
            this.format = format;
            this.quality = quality;
        }

        public void write(Bitmap bitmap, File file) throws IOException {
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(this.format, this.quality, out)) {
                    throw new IOException("can't write " + file);
                }
            }
        }
    }
}
