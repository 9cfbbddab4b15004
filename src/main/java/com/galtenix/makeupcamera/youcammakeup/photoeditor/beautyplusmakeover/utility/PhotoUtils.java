package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.graphics.BitmapFactory;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.FacePoints;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ImageBufferLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.pf.ymk.engine.FaceInfo;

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
}
