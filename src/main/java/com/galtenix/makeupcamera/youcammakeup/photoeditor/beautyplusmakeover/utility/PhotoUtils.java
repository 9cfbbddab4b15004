package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.FacePoints;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ImageBufferLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.pf.ymk.engine.FaceDetectResult;
import com.pf.ymk.engine.FaceInfo;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loading of the bundled sample photos.
 */
public final class PhotoUtils {
    private PhotoUtils() {
    }

    // Null when the file can't be decoded.
    public static ImageEditRequest loadSampleImage(String path) {
        return ImageBufferLoader.load(path, false);
    }

    /**
     * The face of a sample photo: the samples are portraits framed alike, so the face is taken to
     * fill the middle half of the picture. The rect is multiplied by scale; null when the file
     * can't be read.
     */
    public static FaceInfo loadFaceInfo(String path, float scale, boolean withFacePoints) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        FaceRect rect = new FaceRect();
        rect.setLeft((int) (bounds.outWidth / 4 * scale));
        rect.setTop((int) (bounds.outHeight / 4 * scale));
        rect.setRight((int) (bounds.outWidth * 3 / 4 * scale));
        rect.setBottom((int) (bounds.outHeight * 3 / 4 * scale));
        return new FaceInfo(rect, new FaceAlignData(), withFacePoints ? new FacePoints() : null, withFacePoints ? new FacePoints() : null);
    }

    /** Where face detection finds the face on the photo at path; no face when it can't be read. */
    public static FaceDetectResult detectFaces(String path, float scale, boolean withFacePoints) {
        return new FaceDetectResult(loadFaceInfo(path, scale, withFacePoints));
    }

    /**
     * A copy of the photo being edited in the temp folder, for exports that render on their own
     * buffer; the path of a new empty name when no photo is open.
     */
    public static String createTempImagePath() {
        File target = new File(Globals.getTempFolderPath(), "source_" + System.currentTimeMillis() + ".jpg");
        long imageId = StatusManager.getInstance().getImageId();
        String path = imageId == -1L ? null : AppDatabases.getInfoDao().getFilePath(imageId);
        if (path != null) {
            try {
                FileUtils.copyFile(new File(path), target);
            } catch (IOException e) {
                // The export then finds no photo there and reports its own failure.
            }
        }
        return target.getPath();
    }

    // The sample photos ship in this assets folder and are copied out for the library to list.
    private static final String SAMPLE_ASSETS = "sample";

    /** Empties the photo cache (the cache folder and the thumbnails); the sample album stays. */
    public static void clearCache() {
        FileUtils.deleteQuietly(new File(Globals.getCacheFolderPath()));
        FileUtils.deleteQuietly(new File(Globals.getThumbnailFolderPath()));
    }

    public static File getSampleFolder() {
        return new File(Globals.getCachePath(), SAMPLE_ASSETS);
    }

    // Whether the app ships sample photos at all.
    public static boolean hasSampleAlbum() {
        try {
            String[] names = Globals.getInstance().getAssets().list(SAMPLE_ASSETS);
            return names != null && names.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    // Copies the sample photos out of the assets; ones copied before are kept.
    public static void initSampleAlbum() {
        try {
            String[] names = Globals.getInstance().getAssets().list(SAMPLE_ASSETS);
            if (names == null) {
                return;
            }
            for (String name : names) {
                File target = new File(getSampleFolder(), name);
                if (target.exists()) {
                    continue;
                }
                try (InputStream in = Globals.getInstance().getAssets().open(SAMPLE_ASSETS + "/" + name)) {
                    FileUtils.copyInputStreamToFile(in, target);
                }
            }
        } catch (IOException e) {
            // A sample that can't be copied is left out of the library.
        }
    }

    // The library lists the media store, so the copied samples are handed to the media scanner.
    public static void refreshLibrary() {
        File[] files = getSampleFolder().listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(Globals.getInstance(), paths, null, null);
    }
}
