package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;

import java.io.File;

/**
 * Where the files that go with exported photos to the cloud album are kept: a "cloud_album" folder
 * in the app's files.
 */
public final class CloudAlbumFolderHelper {
    private CloudAlbumFolderHelper() {
    }

    public static String getPath() {
        return new File(AppContext.get().getFilesDir(), "cloud_album").getPath();
    }
}
