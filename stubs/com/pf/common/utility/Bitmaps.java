// Stand-in for the outside library com.pf.common: bitmap creation, validity check and saving to files.
package com.pf.common.utility;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public final class Bitmaps {

    private Bitmaps() {
    }

    public enum Writer {
        JPEG(Bitmap.CompressFormat.JPEG, 90),
        PNG(Bitmap.CompressFormat.PNG, 100);

        private final Bitmap.CompressFormat format;
        private final int quality;

        Writer(Bitmap.CompressFormat format, int quality) {
            this.format = format;
            this.quality = quality;
        }

        // Creates the parent folders; a failed write throws UncheckedIOException.
        public void write(Bitmap bitmap, File file) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new UncheckedIOException(new IOException("cannot create " + parent));
            }
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(format, quality, out)) {
                    throw new IOException("cannot encode bitmap to " + file);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }
}
