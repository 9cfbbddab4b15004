package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps files outside its private storage.
 */
public final class BaseConfigHelper {
    /** The app's folder on the shared storage (the "SD card"), ending with a separator. */
    public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "MakeupCamera" + File.separator;

    /** The folder debug exports and dumps are written to (no separator at the end). */
    public static final String CONFIG_FOLDER = STORAGE_ROOT + "config";

    private BaseConfigHelper() {
    }
}
