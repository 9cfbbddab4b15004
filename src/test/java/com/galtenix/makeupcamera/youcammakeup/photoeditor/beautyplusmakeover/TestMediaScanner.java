package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The device's media scanner for a test: a scanned image joins the TestMediaStore and the caller
 * hears its Uri (Robolectric's own scanner only notes the path and never answers).
 */
@Implements(MediaScannerConnection.class)
public class TestMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            Uri uri = TestMediaStore.addFile(new File(path), bounds.outWidth, bounds.outHeight);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
