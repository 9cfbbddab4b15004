package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.cyberlink.youcammakeup.jniproxy.UIImageOrientation;
import android.util.Pair;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Saves finished photos to the device's pictures, where the gallery finds them.
 */
public class Exporter {
    private static final String FOLDER = "MakeupCamera";
    // One writer at a time, so two saves in the same second don't race for the same file name.
    private static final Executor WRITER = Executors.newSingleThreadExecutor();

    /** How a photo is encoded when it is saved. */
    public static final class ExportParams {
        public static final ExportParams DEFAULT = new ExportParams(Bitmap.CompressFormat.JPEG, 95);

        public final Bitmap.CompressFormat format;
        /** 0 to 100; ignored by lossless formats. */
        public final int quality;

        public ExportParams(Bitmap.CompressFormat format, int quality) {
            this.format = format;
            this.quality = quality;
        }

        String extension() {
            return format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        }
    }

    /** Where a saved photo went. */
    public static final class ExportResult {
        private final File file;
        private final Uri uri;

        // The saved photo's id in the media store; -1 when the scanner gave none.
        public long getImageId() {
            try {
                return uri != null ? ContentUris.parseId(uri) : -1L;
            } catch (RuntimeException e) {
                return -1L;
            }
        }

        ExportResult(File file, Uri uri) {
            this.file = file;
            this.uri = uri;
        }

        public File getFile() {
            return file;
        }

        public String getFilePath() {
            return file.getAbsolutePath();
        }

        /** The gallery's uri of the photo, or the file's uri when the scanner gave none. */
        public Uri getUri() {
            return uri != null ? uri : Uri.fromFile(file);
        }
    }

    // Writes a picture with its parameters to a new file of the pictures folder, on the caller's thread.
    public final io.reactivex.functions.Function<Pair<Bitmap, ExportParams>, File> saveToFile = pair -> write(pair.first, pair.second);

    // A saved picture was deleted: the gallery forgets it.
    public static void notifyFileDeleted(String path) {
        Context context = AppContext.get();
        if (context != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    // Writes the image's current result; region is not applied, the whole picture is saved.
    public static ListenableFuture<ExportResult> export(long imageId, Object region, ExportParams params) {
        final ImageEditRequest buffer = ViewEngine.getInstance().getCachedBuffer(imageId);
        return export(buffer != null ? buffer.getBitmap() : null, params);
    }

    // Writes the request's picture (a result page's, already upright), mirrored when asked.
    public ListenableFuture<ExportResult> export(UIImageOrientation orientation, ImageEditRequest request, boolean mirror, ExportParams params) {
        Bitmap bitmap = request.getBitmap();
        if (mirror && bitmap != null) {
            Matrix flip = new Matrix();
            flip.setScale(-1f, 1f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
        }
        return export(bitmap, params);
    }

    /**
     * Writes the bitmap in the background; the future fails when the folder or file can't be
     * written.
     */
    public static ListenableFuture<ExportResult> export(final Bitmap bitmap, final ExportParams params) {
        final SettableFuture<ExportResult> future = SettableFuture.create();
        final ExportParams p = params != null ? params : ExportParams.DEFAULT;
        WRITER.execute(() -> {
            try {
                File file = write(bitmap, p);
                scan(file, future);
            } catch (Throwable t) {
                future.setException(t);
            }
        });
        return future;
    }

    private static File write(Bitmap bitmap, ExportParams params) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IOException("no picture to save");
        }
        File dir = new File(picturesDir(), FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + params.extension());
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + params.extension());
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(params.format, params.quality, out)) {
                throw new IOException("can't encode " + file);
            }
        } catch (IOException e) {
            // A half-written file is no photo.
            file.delete();
            throw e;
        }
        return file;
    }

    private static File picturesDir() {
        Context context = AppContext.get();
        File dir = context != null ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        return dir != null ? dir : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private static void scan(final File file, final SettableFuture<ExportResult> future) {
        Context context = AppContext.get();
        if (context == null) {
            future.set(new ExportResult(file, null));
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                (path, uri) -> future.set(new ExportResult(file, uri)));
    }
}
