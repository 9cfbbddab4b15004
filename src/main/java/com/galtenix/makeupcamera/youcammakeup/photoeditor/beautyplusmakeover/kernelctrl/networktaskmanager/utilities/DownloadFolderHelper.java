package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import android.content.Context;
import android.net.Uri;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.pf.common.AppContext;

import java.io.File;
import java.net.URI;

/**
 * Where downloaded content is kept: a "download" folder in the app's files.
 */
public final class DownloadFolderHelper {

    private DownloadFolderHelper() {
    }

    public static String getDownloadFolder() {
        Context context = AppContext.get();
        File root = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getFilesDir();
        File folder = new File(root, "download");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static String getDownloadFolderPath() {
        return getDownloadFolder();
    }

    /** Where the acne detection model is kept once downloaded. */
    public static String getAcneModelPath() {
        return new File(getDownloadFolder(), "acne_model.bin").getAbsolutePath();
    }

    /** The folder an item is downloaded into: its category's folder, then its guid. */
    public static String getFolderPath(MakeupItemMetadata metadata) {
        return new File(new File(getDownloadFolder(), CategoryType.toKey(metadata.getCategoryId())), metadata.getGuid()).getPath();
    }

    /** A file in the temp folder named after the address, so one address always gets one file. */
    public static File getTempFile(URI uri) {
        return getTempFile(uri.toString());
    }

    public static File getTempFile(Uri uri) {
        return getTempFile(uri.toString());
    }

    private static File getTempFile(String address) {
        File temp = new File(getDownloadFolder(), "temp");
        temp.mkdirs();
        return new File(temp, Integer.toHexString(address.hashCode()) + ".tmp");
    }
}
