/*
 * Hands out the path of the temporary files folder, read from Globals on each call rather than
 * kept here.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

/**
 * Where downloads and exports keep their temporary files.
 */
public final class TempFolderHelper {
    private TempFolderHelper() {
    }

    public static String getTempFolderPath() {
        return Globals.getTempFolderPath();
    }

    /**
     * Returns the same path as getTempFolderPath by calling it, so both getters always agree.
     */
    public static String getPath() {
        return getTempFolderPath();
    }
}
