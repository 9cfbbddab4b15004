package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import android.util.Pair;

import com.cyberlink.youcammakeup.jniproxy.UIImageOrientation;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.android.camera.exif.ExifInterface;
import com.cyberlink.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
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

    // Writes a picture with its parameters to a new file of the pictures folder, on the caller's thread.
    public final io.reactivex.functions.Function<Pair<Bitmap, ExportParams>, File> saveToFile = pair -> write(pair.first, pair.second);

    // Writes the request's picture (a result page's), mirrored when asked.
    public ListenableFuture<ExportResult> export(UIImageOrientation orientation, ImageEditRequest request, boolean mirror, ExportParams params) {
        Bitmap bitmap = request.getBitmap();
        if (mirror && bitmap != null) {
            Matrix flip = new Matrix();
            flip.setScale(-1f, 1f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
        }
        return Exporter.export(bitmap, params);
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

    private static synchronized File write(Bitmap bitmap, ExportParams params) throws IOException {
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
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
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

    // The fields every exported photo's EXIF carries.
    public static final Map<String, String> BASE_EXIF = Collections.singletonMap(android.media.ExifInterface.TAG_SOFTWARE, "Makeup Camera");

    /** Why an export failed: a step of the app's own, or the image codec. */
    public static final class Error {
        public enum JavaError {
            MakeDirs,
            OutOfMemory,
            InvalidBuffer,
            FileNotFound,
            UnsupportExportFormat
        }

        public final JavaError javaError;
        public final UIImageCodecErrorCode codecError;

        public Error(JavaError javaError) {
            this.javaError = javaError;
            this.codecError = null;
        }

        public Error(UIImageCodecErrorCode codecError) {
            this.javaError = null;
            this.codecError = codecError;
        }

        @Override
        public String toString() {
            return javaError != null ? javaError.name() : String.valueOf(codecError);
        }
    }

    /** A failed export, with its error. */
    public static final class ExportException extends Exception {
        public final Error error;

        ExportException(Error error) {
            super("export failed: " + error);
            this.error = error;
        }
    }

    public static Exception toException(Error error) {
        return new ExportException(error);
    }

    /** Where a photo was taken, when it is known. */
    public static final class GpsInfo {
        public boolean valid;
        public double latitude;
        public double longitude;
    }

    /** The source photo's EXIF fields that still hold for its export: not its turn or size. */
    public static ExifInterface filterExif(ExifInterface source) {
        ExifInterface exif = new ExifInterface();
        Map<String, String> tags = new LinkedHashMap<>(source.getTags());
        tags.remove(android.media.ExifInterface.TAG_ORIENTATION);
        tags.remove(android.media.ExifInterface.TAG_IMAGE_WIDTH);
        tags.remove(android.media.ExifInterface.TAG_IMAGE_LENGTH);
        exif.setTags(tags);
        double[] position = source.getLatLongAsDoubles();
        if (position != null) {
            exif.addGpsTags(position[0], position[1]);
        }
        return exif;
    }

    // Null without EXIF; not valid when it has no position.
    public static GpsInfo toGpsInfo(ExifInterface exif) {
        if (exif == null) {
            return null;
        }
        GpsInfo gps = new GpsInfo();
        double[] position = exif.getLatLongAsDoubles();
        if (position != null) {
            gps.valid = true;
            gps.latitude = position[0];
            gps.longitude = position[1];
        }
        return gps;
    }

    /** Renders the photo's current step again and gives the task with its result image. */
    public static ListenableFuture<BeautifierTaskInfo> getTaskInfo(long imageId, Object region) {
        ImageStateInfo state = StatusManager.getInstance().getImageState(imageId).getCurrentState();
        if (state == null) {
            return Futures.immediateFailedFuture(new IllegalStateException("no step of image " + imageId));
        }
        BeautifierTaskInfo task = BeautifierTaskInfo.builder().withResultBuffer().build();
        return Stylist.getInstance().apply(new Stylist.StylistRequest.StylistRequestBuilder(state.getEditState().getEditData(), task).build());
    }

    public static String getOutputFolder() {
        return new File(picturesDir(), FOLDER).getPath();
    }

    // The kiosk (quick launch) mode keeps its photos inside the app.
    public static String getInternalFolder() {
        return new File(AppContext.get().getFilesDir(), "export").getPath();
    }

    // The folder is always checked; nothing in this app turns the check off.
    public static boolean isFolderCheckSkipped() {
        return false;
    }

    /** Creates the folder when missing; else fails the future with MakeDirs and answers false. */
    public static boolean ensureFolder(SettableFuture<ExportResult> future, File folder) {
        if (folder.isDirectory() || folder.mkdirs()) {
            return true;
        }
        future.setException(toException(new Error(Error.JavaError.MakeDirs)));
        return false;
    }

    public static String newOutputFilePath() {
        return newFilePath(getOutputFolder(), "");
    }

    public static String newInternalFilePath() {
        return newFilePath(getInternalFolder(), "");
    }

    // A photo edited from one of the library: named apart from the camera's.
    public static String newEditedFilePath() {
        return newFilePath(getOutputFolder(), "_edit");
    }

    private static synchronized String newFilePath(String folder, String suffix) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + suffix;
        File file = new File(folder, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + ".jpg");
        }
        return file.getPath();
    }

    public static OutputStream openOutputStream(String path) throws FileNotFoundException {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        return new FileOutputStream(path);
    }

    /** Moves the file, by a copy when a rename can't; true when it is at dst. */
    public static Boolean moveFile(String src, String dst, String mimeType) {
        File from = new File(src);
        File to = new File(dst);
        if (from.renameTo(to)) {
            return true;
        }
        try {
            org.apache.commons.io.FileUtils.copyFile(from, to);
            from.delete();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds the exported photo to the media store, with its turn and where it was taken, and gives
     * where it is; the buffer it was encoded from is released.
     */
    public static ListenableFuture<ExportResult> finishExport(long photoId, File file, UIImageCodecErrorCode errorCode,
                                                             ImageEditRequest buffer, UIImageOrientation orientation, GpsInfo gps) {
        buffer.release();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.ORIENTATION, orientation.ordinal() * 90);
        if (gps != null && gps.valid) {
            values.put(MediaStore.Images.Media.LATITUDE, gps.latitude);
            values.put(MediaStore.Images.Media.LONGITUDE, gps.longitude);
        }
        Uri uri = null;
        try {
            uri = AppContext.get().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // Without a media store the photo is still in place; its file names it.
        }
        return Futures.immediateFuture(new ExportResult(file, uri));
    }

    /** Writes the buffer's image to path, turned by orientation. */
    public ListenableFuture<ExportResult> export(final UIImageOrientation orientation, final ImageEditRequest buffer, final String path, final ExportParams params) {
        final SettableFuture<ExportResult> future = SettableFuture.create();
        WRITER.execute(() -> {
            try {
                Bitmap bitmap = buffer.getBitmap();
                if (bitmap == null) {
                    throw new IOException("no picture to save");
                }
                if (orientation != UIImageOrientation.ImageRotate0) {
                    android.graphics.Matrix turn = new android.graphics.Matrix();
                    turn.postRotate(orientation.ordinal() * 90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
                }
                ExportParams p = params != null ? params : ExportParams.DEFAULT;
                try (OutputStream out = openOutputStream(path)) {
                    if (!bitmap.compress(p.format, p.quality, out)) {
                        throw new IOException("can't encode " + path);
                    }
                }
                future.set(new ExportResult(new File(path), null));
            } catch (Throwable t) {
                future.setException(t);
            }
        });
        return future;
    }
}
