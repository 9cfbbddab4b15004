package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.build;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.version.AppVersionInfo;

/**
 * This build's version, as the test settings show it.
 */
public final class BuildInfo {
    private BuildInfo() {
    }

    public static String getVersionName() {
        return AppVersionInfo.getVersionName();
    }

    /** The build's number: the package's version code. */
    public static long getBuildNumber() {
        return AppVersionInfo.getVersionCode();
    }
}
