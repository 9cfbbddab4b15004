// Stand-in for the outside library com.pf.common: paths that point into the APK's assets.
package com.pf.common.utility;

public final class AssetUtils {

    private static final String ASSET_PREFIX = "assets://";
    private static final String FILE_ASSET_PREFIX = "file:///android_asset/";

    private AssetUtils() {
    }

    public static boolean isAssetPath(String path) {
        return path != null && (path.startsWith(ASSET_PREFIX) || path.startsWith(FILE_ASSET_PREFIX));
    }

    // "assets://a/b.png" becomes "file:///android_asset/a/b.png".
    public static String assetsToFileScheme(String path) {
        if (path != null && path.startsWith(ASSET_PREFIX)) {
            return FILE_ASSET_PREFIX + path.substring(ASSET_PREFIX.length());
        }
        return path;
    }
}
